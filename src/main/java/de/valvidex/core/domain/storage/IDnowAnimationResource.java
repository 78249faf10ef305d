package de.valvidex.core.domain.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Lottie animations sent with the resources, kept as JSON text by file name
 * (e.g. "animation_liveness_arrow_left.json").
 */
public final class IDnowAnimationResource {

    /**
     * Accessed only through the synchronized methods, which lock on the class.
     */
    private static final Map<String, String> animations = new HashMap<>();

    private IDnowAnimationResource() {
    }

    /**
     * Replaces what an earlier session stored; null stores nothing.
     */
    public static synchronized void storeAnimationResources(Map<String, String> resources) {
        // Cleared first, so no animation of an earlier session is left when the new map lacks it.
        animations.clear();
        if (resources != null) {
            animations.putAll(resources);
        }
    }

    /**
     * The JSON of the animation, or null when the server sent none under that name.
     */
    public static synchronized String getJsonContentFromKey(String key) {
        return animations.get(key);
    }
}
