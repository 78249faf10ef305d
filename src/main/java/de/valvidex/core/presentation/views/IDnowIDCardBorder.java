/*
 * Draws four rounded corner brackets, one for each corner of a tracked card, each with its own
 * paint color. setTrackingCoordinates stores the corner points, sets colors and rebuilds one Path
 * per corner, and onDraw strokes the four paths as they stand. The paths are empty until the first
 * setTrackingCoordinates call, so nothing shows before it. setColor and setCornerColors only
 * change the paints and request a redraw, so they recolor the brackets last built.
 */
package de.valvidex.core.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.valvidex.core.data.model.IDnowVector2f;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowIDCardBorder extends View {

    /**
     * Corner positions in view pixels. They start at (-200, -200) and each setTrackingCoordinates
     * call overwrites them.
     */
    private IDnowVector2f topLeft;
    private IDnowVector2f topRight;
    private IDnowVector2f bottomRight;
    private IDnowVector2f bottomLeft;

    private Path pathTopLeft;
    private Path pathTopRight;
    private Path pathBottomLeft;
    private Path pathBottomRight;

    /**
     * One paint per corner, so each bracket can show a different color. All share the stroke
     * settings from initPaint.
     */
    private Paint borderPaintTopLeft;
    private Paint borderPaintTopRight;
    private Paint borderPaintBottomRight;
    private Paint borderPaintBottomLeft;

    public IDnowIDCardBorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        init();
    }

    public IDnowIDCardBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        borderPaintTopLeft = new Paint();
        borderPaintTopRight = new Paint();
        borderPaintBottomRight = new Paint();
        borderPaintBottomLeft = new Paint();

        initPaint(borderPaintTopLeft);
        initPaint(borderPaintTopRight);
        initPaint(borderPaintBottomLeft);
        initPaint(borderPaintBottomRight);

        pathTopLeft = new Path();
        pathTopRight = new Path();
        pathBottomLeft = new Path();
        pathBottomRight = new Path();

        topLeft = new IDnowVector2f(-200, -200);
        topRight = new IDnowVector2f(-200, -200);
        bottomRight = new IDnowVector2f(-200, -200);
        bottomLeft = new IDnowVector2f(-200, -200);
    }

    /**
     * Stroke width 15 is in pixels. Round joins and caps soften the arm ends and the line-to-arc
     * joins.
     */
    private void initPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(15f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawPath(pathTopLeft, borderPaintTopLeft);
        canvas.drawPath(pathTopRight, borderPaintTopRight);
        canvas.drawPath(pathBottomRight, borderPaintBottomRight);
        canvas.drawPath(pathBottomLeft, borderPaintBottomLeft);
    }

    /**
     * Set a uniform color for entire border
     * @param color the border color
     */
    public void setColor(final int color) {
        IDnowStyle.setPaintColor(borderPaintTopLeft, color);
        IDnowStyle.setPaintColor(borderPaintTopRight, color);
        IDnowStyle.setPaintColor(borderPaintBottomLeft, color);
        IDnowStyle.setPaintColor(borderPaintBottomRight, color);
        this.postInvalidate();
    }

    /**
     * Parameter order is top-left, bottom-left, top-right, bottom-right, which differs from the
     * color order in setTrackingCoordinates.
     */
    public void setCornerColors(final int top_left, final int bottom_left,
                                final int top_right, final int bottom_right) {
        IDnowStyle.setPaintColor(borderPaintTopLeft, top_left);
        IDnowStyle.setPaintColor(borderPaintTopRight, top_right);
        IDnowStyle.setPaintColor(borderPaintBottomLeft, bottom_left);
        IDnowStyle.setPaintColor(borderPaintBottomRight, bottom_right);
        this.postInvalidate();
    }

    /**
     * Points come as top-left, top-right, bottom-left, bottom-right, but colors come as top-left,
     * top-right, bottom-right, bottom-left. postInvalidate lets this be called off the UI thread.
     */
    public void setTrackingCoordinates(float x1, float y1, float x2, float y2,
                                       float x3, float y3, float x4, float y4,
                                       int color1, int color2, int color3, int color4) {
        IDnowStyle.setPaintColor(borderPaintTopLeft, color1);
        IDnowStyle.setPaintColor(borderPaintTopRight, color2);
        IDnowStyle.setPaintColor(borderPaintBottomRight, color3);
        IDnowStyle.setPaintColor(borderPaintBottomLeft, color4);

        topLeft.setX(x1);
        topLeft.setY(y1);
        topRight.setX(x2);
        topRight.setY(y2);
        bottomLeft.setX(x3);
        bottomLeft.setY(y3);
        bottomRight.setX(x4);
        bottomRight.setY(y4);

        // Each arm reaches length from the corner. The arc's bounding square is radius wide, so
        // the curve itself has a radius of half that value.
        int length = IDnowCommonUtils.dpToPx(getContext(), 40);
        int radius = IDnowCommonUtils.dpToPx(getContext(), 20);

        pathTopLeft = new Path();
        pathTopLeft.moveTo(topLeft.x(), topLeft.y() + length);
        pathTopLeft.lineTo(topLeft.x(), topLeft.y() + radius);
        // Example, if dpToPx gives 80 and 40 with the corner at (100, 200): the path runs from
        // (100, 280) to (100, 240), joins by a line to the arc start at (100, 220), curves
        // clockwise to (120, 200) and ends at (180, 200).
        pathTopLeft.arcTo(new RectF(topLeft.x(), topLeft.y(), topLeft.x() + radius, topLeft.y() + radius), 180, 90);
        pathTopLeft.lineTo(topLeft.x() + length, topLeft.y());

        pathTopRight = new Path();
        pathTopRight.moveTo(topRight.x() - length, topRight.y());
        pathTopRight.lineTo(topRight.x()- radius, topRight.y());
        // Runs clockwise from the top of the square (-90) to its right side, mirroring the
        // top-left bracket.
        pathTopRight.arcTo(new RectF(topRight.x()-radius, topRight.y(), topRight.x(), topRight.y() + radius), -90, 90);
        pathTopRight.lineTo(topRight.x(), topRight.y() + length);

        pathBottomLeft = new Path();
        pathBottomLeft.moveTo(bottomLeft.x(), bottomLeft.y() - length);
        pathBottomLeft.lineTo(bottomLeft.x(), bottomLeft.y() - radius);
        // The negative sweep runs counter-clockwise from the left side (180) down to the bottom
        // (90), turning the vertical arm into the bottom arm.
        pathBottomLeft.arcTo(new RectF(bottomLeft.x(), bottomLeft.y() - radius, bottomLeft.x() + radius, bottomLeft.y()), 180, -90);
        pathBottomLeft.lineTo(bottomLeft.x() + length, bottomLeft.y());

        pathBottomRight = new Path();
        pathBottomRight.moveTo(bottomRight.x(), bottomRight.y() - length);
        pathBottomRight.lineTo(bottomRight.x(), bottomRight.y() - radius);
        // Runs clockwise from the right side (0) to the bottom (90), and then the arm heads left.
        pathBottomRight.arcTo(new RectF(bottomRight.x()-radius, bottomRight.y()-radius, bottomRight.x(), bottomRight.y()), 0, 90);
        pathBottomRight.lineTo(bottomRight.x() - length, bottomRight.y());

        this.postInvalidate();
    }
}
