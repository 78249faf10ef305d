/*
 * Dims the camera preview with a near-opaque gray layer and cuts a transparent oval, outlined in
 * white, where the face should be. Each draw paints into an offscreen bitmap sized on the first
 * draw, then copies that bitmap onto the view canvas. getFaceRect computes the oval for any size
 * and is public.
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

import de.valvidex.core.domain.storage.IDnowStyle;

/**
 * Custom view that draws a dimmed overlay on a camera preview
 * with a transparent, outlined oval where the face is expected.
 */
public class IDnowFaceTecOverlay extends View {
    private float RATIO_WIDTH;
    private float RATIO_HEIGHT;

    private RectF rect;
    private Bitmap bitmap;
    private Canvas tempCanvas;
    private Paint paint;
    private Paint bitmapPaint = new Paint();
    private Paint transparentPaint;
    private Paint whiteFaceOvalPaint;

    public IDnowFaceTecOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public IDnowFaceTecOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    /**
     * Alpha 242 of 255 lets about 5% of the preview show through the gray; CLEAR makes the oval's
     * pixels fully transparent whatever the paint colour.
     */
    private void init() {
        tempCanvas = null;
        RATIO_WIDTH = 0.67f;
        RATIO_HEIGHT = 0.45f;
        paint = new Paint();
        paint.setColor(Color.argb(242, 119, 119, 119));
        transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        whiteFaceOvalPaint = new Paint();
        whiteFaceOvalPaint.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        whiteFaceOvalPaint.setStyle(Paint.Style.STROKE);
        whiteFaceOvalPaint.setStrokeWidth(10f);
        rect = new RectF();
    }

    /**
     * Create detection rect for oval face shape.
     */
    public RectF getFaceRect(float width, float height) {

        // The oval's width derives from its height, not from the view width. Example for
        // 1080×1920: height 864, width about 578.9, shift 192, giving left 250.56, top 336, right
        // 829.44, bottom 1200. That is an oval centred horizontally and raised by a tenth of the
        // height.
        float ovalHeight = RATIO_HEIGHT * height;
        float ovalWidth = RATIO_WIDTH * ovalHeight;
        float offset = 0.1f;
        float oy = height * offset;

        float y = (height - ovalHeight) / 2f;
        float x = (width - ovalWidth) / 2f;
        return new RectF(x, Math.abs(y - oy), width - x, height - y - oy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Created once at the first canvas size, then cleared and reused on every later draw.
        if (tempCanvas == null) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(bitmap);
        } else {
            tempCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        final float width = canvas.getWidth();
        final float height = canvas.getHeight();

        rect.set(getFaceRect(width, height));
        // Order matters: fill, then clear the oval, then stroke it. CLEAR removes pixels from the
        // bitmap itself, leaving a see-through hole once the bitmap is drawn onto the view.
        tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint);
        tempCanvas.drawOval(rect, transparentPaint);
        tempCanvas.drawOval(rect, whiteFaceOvalPaint);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

}
