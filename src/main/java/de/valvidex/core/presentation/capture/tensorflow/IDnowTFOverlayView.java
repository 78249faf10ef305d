/*
 * Draws four corner markers over a camera preview and tints each by how far a detected card corner
 * lies from its expected position. setResults stores the detected points and runs one range check
 * per corner. Each check picks a color, sets an in-range flag and may drop a point that falls
 * outside the expected frame. setResults then freezes the result in a DetectionSnapshot and posts
 * updateUI to the main looper, which tints the markers and calls refreshDetectedCorners to move or
 * hide them and notify the IDnowTensorFlowUIFeedback listener. Without setExpectedCorners every
 * check fails and no marker is shown.
 */
package de.valvidex.core.presentation.capture.tensorflow;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.graphics.BlendModeColorFilter;

import de.valvidex.core.domain.storage.IDnowStyle;

import app.res.LayoutIds;
import app.res.ViewIds;

public class IDnowTFOverlayView extends FrameLayout {

    private ImageView bottomRightCornerPaint;
    private ImageView bottomLeftCornerPaint;
    private ImageView topRightCornerPaint;
    private ImageView topLeftCornerPaint;

    /**
     * Detected points from the last setResults call; a range check or cleanupPreviousDetection can
     * set them to null. They are volatile so each write is visible to whichever thread calls in
     * next.
     */
    private volatile PointF detectedTopLeft;
    private volatile PointF detectedBottomLeft;
    private volatile PointF detectedTopRight;
    private volatile PointF detectedBottomRight;

    /**
     * Targets from setExpectedCorners after its 12-unit shift; either all four are set or all four
     * are null.
     */
    private PointF expectedTopLeft;
    private PointF expectedBottomLeft;
    private PointF expectedTopRight;
    private PointF expectedBottomRight;

    private boolean isTopLeftInRange = false, isBottomLeftInRange = false, isTopRightInRange = false, isBottomRightInRange = false;

    public int topLeftCornerColor = Color.TRANSPARENT;
    public int bottomLeftCornerColor = Color.TRANSPARENT;
    public int topRightCornerColor = Color.TRANSPARENT;
    public int bottomRightCornerColor = Color.TRANSPARENT;
    /**
     * Every UI change and listener callback goes through this handler, so it runs on the main
     * thread whichever thread calls setResults or cleanupPreviousDetection.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    IDnowTensorFlowUIFeedback uiFeedback;

    public IDnowTFOverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }


    /**
     * A detection left of or above the expected corner fails with the far color. It is also set to
     * null, which hides its marker, when it is left of the expected x, or when only y is short and
     * y is under 150. Otherwise the straight-line distance decides color and result. Example:
     * expected (100, 200) and detected (180, 260) give sqrt(80² + 60²) = 100, optimal and in
     * range. Detected (90, 260) is left of 100, so the point is dropped.
     */
    private boolean checkTopLeftDetectedIsInRange() {
        if (this.detectedTopLeft == null || this.expectedTopLeft == null) {
            this.topLeftCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        if (this.detectedTopLeft.x < expectedTopLeft.x || this.detectedTopLeft.y < this.expectedTopLeft.y) {
            float deltaX = this.expectedTopLeft.x - this.detectedTopLeft.x;
            if (deltaX > 0) {
                this.detectedTopLeft = null;
            } else if (this.detectedTopLeft.y < 150) {
                this.detectedTopLeft = null;
            }
            this.topLeftCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        double distance = Math.sqrt(Math.pow(this.detectedTopLeft.x - this.expectedTopLeft.x, 2) + Math.pow(this.detectedTopLeft.y - this.expectedTopLeft.y, 2));
        this.topLeftCornerColor = getDetectionColorForCorner(distance);
        return distance <= 150;
    }

    /**
     * Mirror of the top-left check downward: the detection fails when it is left of or below the
     * expected corner. A failing point is dropped when it is left of the expected x, or when y is
     * at or past getBottom() − 150, the view's bottom edge in its parent. Example: getBottom()
     * 1000 and y 870 below the target give 870 ≥ 850, so the point is dropped.
     */
    private boolean checkBottomLeftDetectedIsInRange() {
        if (this.detectedBottomLeft == null || this.expectedBottomLeft == null) {
            this.bottomLeftCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        if (this.detectedBottomLeft.x < expectedBottomLeft.x || this.detectedBottomLeft.y > this.expectedBottomLeft.y) {
            float deltaX = this.expectedBottomLeft.x - this.detectedBottomLeft.x;
            if (deltaX > 0) {
                this.detectedBottomLeft = null;
            } else if (this.detectedBottomLeft.y >= this.getBottom() - 150) {
                this.detectedBottomLeft = null;
            }
            this.bottomLeftCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        double distance = Math.sqrt(Math.pow(this.detectedBottomLeft.x - this.expectedBottomLeft.x, 2) + Math.pow(this.detectedBottomLeft.y - this.expectedBottomLeft.y, 2));
        this.bottomLeftCornerColor = getDetectionColorForCorner(distance);
        return distance <= 150;
    }

    /**
     * Top-right variant: it fails when right of or above the target, and the point is dropped when
     * right of it or when y is under 150.
     */
    private boolean checkTopRightDetectedIsInRange() {
        if (this.detectedTopRight == null || this.expectedTopRight == null) {
            this.topRightCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        if (this.detectedTopRight.x > this.expectedTopRight.x || this.detectedTopRight.y < this.expectedTopRight.y) {
            float deltaX = this.detectedTopRight.x - this.expectedTopRight.x;
            if (deltaX > 0) {
                this.detectedTopRight = null;
            } else if (this.detectedTopRight.y < 150) {
                this.detectedTopRight = null;
            }
            this.topRightCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        double distance = Math.sqrt(Math.pow(this.detectedTopRight.x - this.expectedTopRight.x, 2) + Math.pow(this.detectedTopRight.y - this.expectedTopRight.y, 2));
        this.topRightCornerColor = getDetectionColorForCorner(distance);
        return distance <= 150;
    }

    /**
     * Bottom-right variant: it fails when right of or below the target, and the point is dropped
     * when right of it or when y is at or past getBottom() − 150.
     */
    private boolean checkBottomRightDetectedIsInRange() {
        if (this.detectedBottomRight == null || this.expectedBottomRight == null) {
            this.bottomRightCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        if (this.detectedBottomRight.x > this.expectedBottomRight.x || this.detectedBottomRight.y > this.expectedBottomRight.y) {
            float deltaX = this.detectedBottomRight.x - this.expectedBottomRight.x;
            if (deltaX > 0) {
                this.detectedBottomRight = null;
            } else if (this.detectedBottomRight.y >= this.getBottom() - 150) {
                this.detectedBottomRight = null;
            }
            this.bottomRightCornerColor = getDetectionColorForCorner(Integer.MAX_VALUE);
            return false;
        }
        double distance = Math.sqrt(Math.pow(this.detectedBottomRight.x - this.expectedBottomRight.x, 2) + Math.pow(this.detectedBottomRight.y - this.expectedBottomRight.y, 2));
        this.bottomRightCornerColor = getDetectionColorForCorner(distance);
        return distance <= 150;
    }


    /**
     * Three bands: up to 150 is optimal, above 150 up to 300 is near, and beyond that is far. The
     * checks pass Integer.MAX_VALUE to force the far color. An offset of (200, 200) gives 282.8,
     * which is near.
     */
    private int getDetectionColorForCorner(double distance) {
        if (distance <= 150) {
            return IDnowStyle.getColor(IDnowStyle.IDnowColor.TF_DISTANCE_OPTIMAL);
        } else if (distance > 150 && distance <= 300) {
            return IDnowStyle.getColor(IDnowStyle.IDnowColor.TF_DISTANCE_NEAR);
        } else {
            return IDnowStyle.getColor(IDnowStyle.IDnowColor.TF_DISTANCE_FAR);
        }
    }


    /**
     * Stores new points shifted by 12. Both top corners move up and both bottom corners move down.
     * The left corners move right and the right corners move left, so the target box ends up
     * narrower and taller than the given one. If any argument is null, all four are cleared, so
     * every range check fails and every marker stays hidden.
     */
    public void setExpectedCorners(PointF newExpectedTopLeft, PointF newExpectedBottomLeft, PointF newExpectedTopRight, PointF newExpectedBottomRight) {
        if (newExpectedTopLeft != null && newExpectedBottomLeft != null && newExpectedTopRight != null && newExpectedBottomRight != null) {
            this.expectedTopLeft = new PointF(newExpectedTopLeft.x +12, newExpectedTopLeft.y -12);
            this.expectedBottomLeft = new PointF(newExpectedBottomLeft.x +12, newExpectedBottomLeft.y + 12);
            this.expectedTopRight = new PointF(newExpectedTopRight.x - 12, newExpectedTopRight.y - 12);
            this.expectedBottomRight = new PointF(newExpectedBottomRight.x - 12, newExpectedBottomRight.y + 12);
        } else {
            this.expectedTopLeft = null;
            this.expectedBottomLeft = null;
            this.expectedTopRight = null;
            this.expectedBottomRight = null;
        }
    }

    /**
     * Inflates the overlay layout into this view and looks up the four marker images. The
     * constructor runs it first because updateUI and refreshDetectedCorners use these views
     * directly.
     */
    private void initPaints() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.tensorflow_overlay, this, true);
        this.topLeftCornerPaint = findViewById(ViewIds.top_left_corner);
        this.bottomLeftCornerPaint = findViewById(ViewIds.bottom_left_corner);
        this.topRightCornerPaint = findViewById(ViewIds.top_right_corner);
        this.bottomRightCornerPaint = findViewById(ViewIds.bottom_right_corner);
    }

    /**
     * Runs on the main thread from updateUI. Any running animation is cancelled first, so each
     * marker heads only for the newest snapshot's position.
     */
    private void refreshDetectedCorners(final DetectionSnapshot state) {
        topLeftCornerPaint.animate().cancel();

        bottomLeftCornerPaint.animate().cancel();

        topRightCornerPaint.animate().cancel();

        bottomRightCornerPaint.animate().cancel();

        // A marker is shown and moved over 50 ms only when both its detected point and its
        // expected corner exist. Otherwise it is hidden at once with alpha 0.
        if (state.topLeft != null && this.expectedTopLeft != null) {
            topLeftCornerPaint.animate().alpha(1).x(state.topLeft.x).y(state.topLeft.y).setDuration(50);
        } else {
            topLeftCornerPaint.setAlpha(0);
        }
        if (state.bottomLeft != null && this.expectedBottomLeft != null) {
            bottomLeftCornerPaint.animate().alpha(1).x(state.bottomLeft.x).y(state.bottomLeft.y).setDuration(50);
        } else {
            bottomLeftCornerPaint.setAlpha(0);
        }
        if (state.topRight != null && this.expectedTopRight != null) {
            topRightCornerPaint.animate().alpha(1).x(state.topRight.x).y(state.topRight.y).setDuration(50);
        } else {
            topRightCornerPaint.setAlpha(0);
        }
        if (state.bottomRight != null && this.expectedBottomRight != null) {
            bottomRightCornerPaint.animate().alpha(1).x(state.bottomRight.x).y(state.bottomRight.y).setDuration(50);
        } else {
            bottomRightCornerPaint.setAlpha(0);
        }
        // The listener is read once into a local, so the posted lambdas use the value present now
        // even if setUiFeedbackListener replaces it before they run.
        final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
        if (uiFeedback != null) {
            // Although this already runs on the main thread, the callbacks are posted, so they run
            // after the current message finishes.
            if (state.hasAnyCorner()) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowCornersUpdate(state.topLeftColor, state.bottomLeftColor, state.topRightColor, state.bottomRightColor));
            } else {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowNoCorners());
            }
        }
    }

    /**
     * Tints each marker with its snapshot color in SRC_ATOP mode, so only the drawable's opaque
     * pixels take the color, and then moves or hides the markers.
     */
    private void updateUI(final DetectionSnapshot snapshot) {
        // BlendModeColorFilter exists from API 29; older releases use the PorterDuff overload of
        // setColorFilter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mutate() gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            Drawable topLeftDrawable = topLeftCornerPaint.getDrawable().mutate();
            topLeftDrawable.setColorFilter(new BlendModeColorFilter(snapshot.topLeftColor, BlendMode.SRC_ATOP));

            Drawable bottomLeftDrawable = bottomLeftCornerPaint.getDrawable().mutate();
            bottomLeftDrawable.setColorFilter(new BlendModeColorFilter(snapshot.bottomLeftColor, BlendMode.SRC_ATOP));

            Drawable topRightDrawable = topRightCornerPaint.getDrawable().mutate();
            topRightDrawable.setColorFilter(new BlendModeColorFilter(snapshot.topRightColor, BlendMode.SRC_ATOP));

            Drawable bottomRightDrawable = bottomRightCornerPaint.getDrawable().mutate();
            bottomRightDrawable.setColorFilter(new BlendModeColorFilter(snapshot.bottomRightColor, BlendMode.SRC_ATOP));
        } else {
            topLeftCornerPaint.getDrawable().mutate().setColorFilter(snapshot.topLeftColor, PorterDuff.Mode.SRC_ATOP);

            bottomLeftCornerPaint.getDrawable().mutate().setColorFilter(snapshot.bottomLeftColor, PorterDuff.Mode.SRC_ATOP);

            topRightCornerPaint.getDrawable().mutate().setColorFilter(snapshot.topRightColor, PorterDuff.Mode.SRC_ATOP);

            bottomRightCornerPaint.getDrawable().mutate().setColorFilter(snapshot.bottomRightColor, PorterDuff.Mode.SRC_ATOP);
        }

        refreshDetectedCorners(snapshot);
    }

    /**
     * The four checks run before the snapshot because they can null detected points and they set
     * the colors the snapshot copies. The snapshot is built on the calling thread, so a later call
     * that reassigns these fields does not change what this posted updateUI draws.
     */
    public void setResults(PointF detectedTopLeft, PointF detectedBottomLeft, PointF detectedTopRight, PointF detectedBottomRight) {
        this.detectedTopLeft = detectedTopLeft;
        this.detectedBottomLeft = detectedBottomLeft;
        this.detectedTopRight = detectedTopRight;
        this.detectedBottomRight = detectedBottomRight;
        isTopLeftInRange = checkTopLeftDetectedIsInRange();
        isBottomLeftInRange = checkBottomLeftDetectedIsInRange();
        isTopRightInRange = checkTopRightDetectedIsInRange();
        isBottomRightInRange = checkBottomRightDetectedIsInRange();
        DetectionSnapshot state = takeSnapshot();
        dispatchOnMainThread(() -> updateUI(state));
    }

    private DetectionSnapshot takeSnapshot() {
        return new DetectionSnapshot(this.detectedTopLeft,
                this.detectedBottomLeft,
                this.detectedTopRight,
                this.detectedBottomRight,
                this.topLeftCornerColor,
                this.bottomLeftCornerColor,
                this.topRightCornerColor,
                this.bottomRightCornerColor);
    }

    /**
     * Clears every detected point and in-range flag and posts an update that hides all markers;
     * colors stay as the last checks left them. It returns early when no point is set, so repeated
     * calls post nothing.
     */
    public void cleanupPreviousDetection() {
        final boolean hasStaleCorners = this.detectedTopLeft != null
                || this.detectedBottomLeft != null
                || this.detectedTopRight != null
                || this.detectedBottomRight != null;
        if (!hasStaleCorners) {
            return;
        }
        this.detectedBottomLeft = null;
        this.detectedTopLeft = null;
        this.detectedBottomRight = null;
        this.detectedTopRight = null;
        this.isTopLeftInRange = false;
        this.isBottomLeftInRange = false;
        this.isTopRightInRange = false;
        this.isBottomRightInRange = false;
        // updateUI is queued ahead of the feedback call. When updateUI runs it posts
        // onTensorFlowNoCorners behind the feedback call. The listener therefore gets
        // onTensorFlowFeedback first and onTensorFlowNoCorners second.
        DetectionSnapshot state = takeSnapshot();
        dispatchOnMainThread(() -> updateUI(state));
        final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
        if (uiFeedback != null) {
            dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(""));
        }
    }

    /**
     * True only when the last checks found all four corners on the inner side of their targets and
     * within 150 of them. cleanupPreviousDetection resets this to false.
     */
    public boolean isDetectedCardInExpectedRange() {
        return isTopLeftInRange && isBottomLeftInRange && isTopRightInRange && isBottomRightInRange;
    }

    private void dispatchOnMainThread(final Runnable task) {
        mainThreadHandler.post(task);
    }

    public void setUiFeedbackListener(final IDnowTensorFlowUIFeedback uiFeedback) {
        this.uiFeedback = uiFeedback;
    }

    /**
     * Final fields holding one frame's detected points and colors. Only takeSnapshot builds these,
     * so each posted update works from one consistent set.
     */
    public static final class DetectionSnapshot {
        private final PointF topLeft;
        private final PointF bottomLeft;
        private final PointF topRight;
        private final PointF bottomRight;
        private final int topLeftColor;
        private final int bottomLeftColor;
        private final int topRightColor;
        private final int bottomRightColor;

        private DetectionSnapshot(final PointF topLeft,
                                  final PointF bottomLeft,
                                  final PointF topRight,
                                  final PointF bottomRight,
                                  final int topLeftColor,
                                  final int bottomLeftColor,
                                  final int topRightColor,
                                  final int bottomRightColor) {
            this.topLeft = topLeft;
            this.bottomLeft = bottomLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.topLeftColor = topLeftColor;
            this.bottomLeftColor = bottomLeftColor;
            this.topRightColor = topRightColor;
            this.bottomRightColor = bottomRightColor;
        }

        /**
         * Looks only at detected points. A snapshot with a point but no expected corners still
         * counts, even though refreshDetectedCorners hides every marker.
         */
        private boolean hasAnyCorner() {
            return this.topLeft != null
                    || this.bottomLeft != null
                    || this.topRight != null
                    || this.bottomRight != null;
        }
    }
}
