package de.valvidex.core.util.processing;

import de.valvidex.core.data.model.IDnowImageBuffer;

/**
 * Callback receiving tracking results for a frame.
 *
 */
public interface IDnowOnTrackingListener {
    /**
     * The result can be null when native tracking is unavailable, so check it before use.
     */
    void onTracking(IDnowImageBuffer frame, IDnowTrackingResult result);
}
