/*
 * Computes the screen rectangle for the face guide: getFaceArea derives a box from a size alone,
 * and getFaceAreaInPreview maps that box onto how PreviewView lays the camera frame over the view.
 */
package com.bellera.sdk.core.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import androidx.camera.view.PreviewView;

public final class PreviewUtilsKt {
    /**
     * Example: 1080x1920 gives centre (540, 873.6), half-height 359.64 and half-width 239.52.
     */
    public static final RectF getFaceArea(Size size) {
        float space = size.getWidth();
        float cX = 0.5f * space;
        float space2 = size.getHeight();
        float cY = 0.455f * space2;
        float halfEdge = 0.333f * ((float) Math.min(size.getWidth(), size.getHeight()));
        float halfMinorEdge = 0.666f * halfEdge;
        return new RectF(cX - halfMinorEdge, cY - halfEdge, cX + halfMinorEdge, cY + halfEdge);
    }

    public static final RectF getFaceAreaInPreview(Size size, Size size2, PreviewView.ScaleType scaleType) {
        PointF offset;
        // FIT_START and every scale type after it are the FIT_* ones
        if (scaleType.compareTo(PreviewView.ScaleType.FIT_START) >= 0) {
            return getFaceArea(size2);
        }
        // A portrait view swaps the frame's sides; taking the larger ratio then makes the frame
        // cover the view, e.g. 1920x1080 in a 1080x2000 view scales to 1125x2000.
        Size previewSize = size2.getWidth() <= size2.getHeight() ? new Size(size.getHeight(), size.getWidth()) : size;

        float scaleX = (float) size2.getWidth() / previewSize.getWidth();
        float scaleY = (float) size2.getHeight() / previewSize.getHeight();
        float scale = Math.max(scaleX, scaleY);
        Size size3 = new Size(Math.round(previewSize.getWidth() * scale), Math.round(previewSize.getHeight() * scale));
        switch (scaleType) {
            case FILL_START:
                offset = new PointF(0.0f, 0.0f);
                break;
            case FILL_CENTER:
                offset = new PointF(((float) size2.getWidth() - size3.getWidth()) / 2.0f, ((float) size2.getHeight() - size3.getHeight()) / 2.0f);
                break;
            // Only FILL_END reaches here and it aligns the far edges; in the example FILL_CENTER
            // would shift x by -22.5.
            default:
                offset = new PointF((float) size2.getWidth() - size3.getWidth(), (float) size2.getHeight() - size3.getHeight());
                break;
        }
        RectF faceArea = getFaceArea(size3);
        faceArea.offset(offset.x, offset.y);
        return faceArea;
    }
}
