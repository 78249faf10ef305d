package de.valvidex.core.data.model;

import android.graphics.Bitmap;

/**
 * Holds a decoded picture that is cropped, scaled and compressed before it is sent.
 */
public class IDnowBitmap {

    private Bitmap bitmap;

    public IDnowBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Replaces the held picture, e.g. after a crop. The old bitmap is not recycled here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
