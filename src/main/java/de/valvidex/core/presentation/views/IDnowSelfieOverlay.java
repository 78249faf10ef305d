/*
 * Darkens the whole view with a near-opaque grey layer and cuts a fully transparent oval out of
 * it, so whatever lies beneath shows only inside the oval. The oval's size and place come from the
 * view's own dimensions. Drawing goes through an offscreen bitmap, so the CLEAR mode erases only
 * pixels of the grey layer.
 */
package de.valvidex.core.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IDnowSelfieOverlay extends View {
    /**
     * Created on the first draw at that canvas's size and reused for every later draw, together
     * with its bitmap.
     */
    private Canvas tempCanvas;
    private Bitmap bitmap;
    private Paint bitmapPaint = new Paint();
    private Paint paint;
    private Paint transparentPaint;
    private RectF rect;

    public IDnowSelfieOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public IDnowSelfieOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        tempCanvas = null;
        paint = new Paint();
        paint.setColor(Color.argb(242, 119, 119, 119));

        transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR zeroes every pixel the oval covers, whatever the paint colour is.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        rect = new RectF();
    }

    /**
     * The oval is 0.45 of the height tall and 0.3825 of it wide, centred horizontally and raised
     * by 0.18 of the height; its top works out to 0.095 of the height. For 1000 × 2000 this gives
     * left 117.5, top 190, right 882.5 and bottom 1090.
     */
    public RectF getFaceRect(float width, float height) {
        float transparentAreaHeight = 0.45f * height;
        float hRatio = 0.18f;
        float overlaySpacing = (height - transparentAreaHeight) / 2.f;
        float ovalTop = (overlaySpacing - height * hRatio);
        float overlayWidth = 0.85f * transparentAreaHeight;
        float overlayHSpacing = (width - overlayWidth) / 2.f;
        float overlayRight = width - overlayHSpacing;
        return new RectF(overlayHSpacing, Math.abs(ovalTop), overlayRight, height - overlaySpacing - height * hRatio);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (tempCanvas == null) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(bitmap);
        }

        float width = canvas.getWidth();
        float height = canvas.getHeight();
        rect.set(getFaceRect(width, height));

        // Repainting the whole grey layer first wipes out the previous frame's hole before the new
        // oval is cut.
        tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint);
        tempCanvas.drawOval(rect, transparentPaint);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
}
