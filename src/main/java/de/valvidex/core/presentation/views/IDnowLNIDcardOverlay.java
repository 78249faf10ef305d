/*
 * Dims the screen except for a centered window with rounded corners. Each draw fills an offscreen
 * bitmap with a nearly opaque gray and punches the window out with a CLEAR-mode paint. It then
 * draws the bitmap onto the view. The clearing acts on the bitmap's own pixels, so whatever lies
 * behind the view shows through the hole. The window's size follows ratioWidth and ratioHeight,
 * which setRatio changes.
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

import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowLNIDcardOverlay extends View {

    /** The paint to draw the offscreen bitmap onto the view */
    private final Paint bitmapPaint = new Paint();

    /**
     * Draws into bitmap. It stays null until the first onDraw, which sizes both to the screen
     * dimensions once.
     */
    private Canvas tempCanvas;

    private Bitmap bitmap;

    /** The paint to darken the area around the border */
    private Paint paint;

    /** The transparent one to not darken the entire screen */
    private Paint transparentPaint;

    /** The rectangle of the border */
    private RectF rect;

    private float ratioWidth, ratioHeight;

    public IDnowLNIDcardOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        init();
    }

    public IDnowLNIDcardOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        tempCanvas = null;

        this.paint = new Paint();
        paint.setColor(Color.argb(242, 119, 119, 119));

        this.transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        rect = new RectF();

        ratioWidth = 0.92f;
        ratioHeight = 0.65f;

    }

    /**
     * Box width is width × ratioWidth and box height is ratioHeight × box width, centered both
     * ways. The local named right holds the side margin. Example: 1000 × 2000 with 0.92 and 0.65
     * gives a 920 × 598 box and RectF(40, 701, 960, 1299).
     */
    public RectF getBorderRect(float width, float height) {
        final float boxWidth = width*ratioWidth;
        final float top = (height - ratioHeight*boxWidth) / 2 ;
        final float right = (width - boxWidth) / 2;

        return new RectF(right, Math.abs(top), width - right, height-top);
    }

    @Override
    public void onDraw(Canvas canvas) {

        float width = IDnowCommonUtils.getScreenWidth(getContext());
        float height = IDnowCommonUtils.getScreenHeight(getContext());

        // Later frames reuse the bitmap and clear it instead of allocating a new one.
        if (tempCanvas == null) {
            bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(bitmap);
        } else {
            // reset background
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        rect.set(getBorderRect(width, height));

        // darken background or disabled area
        tempCanvas.drawRect(0, 0, width, height, paint);

        // make crop rect transparent
        tempCanvas.drawRoundRect(rect, 30, 30, transparentPaint);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    /**
     * This calls invalidate, so call it on the UI thread. The next onDraw recomputes the window.
     */
    public void setRatio(float ratioWidth, float ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;

        invalidate();
    }
}
