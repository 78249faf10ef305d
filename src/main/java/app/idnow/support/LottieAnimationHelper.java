/*
 * Loads Lottie animations into a view. It prefers JSON content looked up by key from the animation
 * resource store and falls back to a bundled raw resource ID when the lookup is empty. The play
 * variants start playback right away, while loadAnimationFromKey only loads. The color helpers
 * register COLOR_FILTER value callbacks, either on every layer or on one named layer and its
 * children.
 */
package app.idnow.support;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowAnimationResource;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;

public abstract class LottieAnimationHelper {

    public static void playFromKeyOrRes(LottieAnimationView animationView,
                                        String animationKey, int defaultAnimation) {
        String animationJson = IDnowAnimationResource.getJsonContentFromKey(animationKey);

        if (!StringUtils.isEmpty(animationJson)) {
            // A null cache key means the parsed JSON is not cached under a key.
            animationView.setAnimationFromJson(animationJson, null);
        } else {
            animationView.setAnimation(defaultAnimation);
        }

        animationView.playAnimation();
    }

    public static void playWithColor(LottieAnimationView animationView, String animationKey,
                                     int defaultAnimation, int mainColor) {
        String animationJson = IDnowAnimationResource.getJsonContentFromKey(animationKey);
        if (!StringUtils.isEmpty(animationJson)) {
            animationView.setAnimationFromJson(animationJson, null);
        } else {

            animationView.setAnimation(defaultAnimation);
        }

        // KeyPath "**" matches all content in the composition, so the whole animation is tinted
        // with mainColor.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new TintColorFilterOne(mainColor));
        animationView.playAnimation();
    }

    /**
     * Tries animationKey, then animationReplacementKey, then the resource. For example, if the
     * first key yields empty content and the second yields JSON, the JSON from the second key is
     * played.
     */
    public static void playWithFallbackKey(LottieAnimationView animationView,
                                           String animationKey,
                                           String animationReplacementKey,
                                           int defaultAnimation) {
        String animationJson = IDnowAnimationResource.getJsonContentFromKey(animationKey);

        if (StringUtils.isEmpty(animationJson)) {
            animationJson =
                    IDnowAnimationResource.getJsonContentFromKey(animationReplacementKey);
        }
        if (!StringUtils.isEmpty(animationJson)) {
            animationView.setAnimationFromJson(animationJson, null);
        } else {
            animationView.setAnimation(defaultAnimation);
        }
        animationView.playAnimation();
    }

    public static void applyColorToLayer(LottieAnimationView animationView,
                                         String layer, int color) {
        // KeyPath(layer, "**") targets the named layer and everything nested under it.
        animationView.addValueCallback(new KeyPath(layer, "**"),
                LottieProperty.COLOR_FILTER, new TintColorFilterThree(color));
    }

    /**
     * Unlike the other helpers, this one does not call playAnimation, so playback is left to the
     * caller.
     */
    public static void loadAnimationFromKey(LottieAnimationView animationView,
                                            String animationKey, int defaultAnimation) {
        String animationJson = IDnowAnimationResource.getJsonContentFromKey(animationKey);

        if (!StringUtils.isEmpty(animationJson)) {
            animationView.setAnimationFromJson(animationJson, null);
        } else {
            animationView.setAnimation(defaultAnimation);
        }
    }
}
