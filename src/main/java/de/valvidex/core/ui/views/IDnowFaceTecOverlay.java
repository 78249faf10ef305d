/*
 * Draws a nearly opaque gray mask over the whole view with a transparent oval hole outlined in
 * white, sized from the view's height and shifted upward. Each frame is painted into an offscreen
 * bitmap, which is then copied onto the view's canvas.
 */
package de.valvidex.core.ui.views;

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

import de.valvidex.core.ui.IDnowStyle;

public class IDnowFaceTecOverlay extends View {
    private RectF rect;
    private Canvas tempCanvas;
    private Bitmap bitmap;
    private Paint bitmapPaint = new Paint();
    private Paint paint;
    private Paint transparentPaint;
    private Paint whiteFaceOvalPaint;
    /**
     * ratioHeight scales the view height to get the oval height; ratioWidth scales that oval
     * height to get the oval width.
     */
    private float ratioWidth, ratioHeight;

    public IDnowFaceTecOverlay(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        init();
    }

    public IDnowFaceTecOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        tempCanvas = null;
        ratioWidth = 0.67f;
        ratioHeight = 0.45f;

        paint = new Paint();
        paint.setColor(Color.argb(242, 119, 119, 119));
        transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR erases pixels, which is what punches the hole into the gray layer.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        whiteFaceOvalPaint = new Paint();
        whiteFaceOvalPaint.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        whiteFaceOvalPaint.setStyle(Paint.Style.STROKE);
        whiteFaceOvalPaint.setStrokeWidth(10);
        rect = new RectF();
    }

    /**
     * Example with width 1000 and height 2000: ovalHeight is 900, ovalWidth is 603, move is 200,
     * top is 550 and left is 198.5, giving the rect (198.5, 350, 801.5, 1250).
     */
    public RectF getFaceRect(float width, float height) {
        float ovalHeight = ratioHeight * height;
        float ovalWidth = ratioWidth * ovalHeight;

        // shift the oval upwards by a tenth of the height
        float move = 0.1f * height;

        float top = (height - ovalHeight) / 2;
        float left = (width - ovalWidth) / 2;

        // With ratioHeight 0.45, top minus move is 0.175 of the height, so the value is already
        // positive before Math.abs.
        return new RectF(left, Math.abs(top - move), width - left, height - top - move);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap takes the canvas size on the first draw and is reused afterward, being
        // cleared at the start of each later frame.
        if (tempCanvas == null) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(bitmap);
        } else {
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        float screenWidth = canvas.getWidth();
        float screenHeight = canvas.getHeight();
        rect.set(getFaceRect(screenWidth, screenHeight));

        // Gray fill first, then the clear oval, then the outline. Drawing in the separate bitmap
        // means CLEAR erases only the mask and not what lies beneath the view.
        tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint);
        tempCanvas.drawOval(rect, transparentPaint);
        tempCanvas.drawOval(rect, whiteFaceOvalPaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
}
