/*
 * Draws a fixed-width coloured thumb inside the frame and slides it between the left and right
 * edges in 1.3-second legs while the view stays attached. The first leg starts after the first
 * layout, when widths are known. Each leg's end listener starts the opposite leg, so the motion is
 * a chain of one-shot animators rather than one repeating animator. Detaching breaks the chain,
 * and reattaching restarts it toward the right edge.
 */
package de.valvidex.core.presentation.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * A blue bar that slides back and forth across the view's width while the view is attached to a
 * window.
 */
public class IDnowScanningProgressView extends FrameLayout {
    private View thumb;
    private ObjectAnimator animation;
    /**
     * Set once the first layout has started the chain; reattachment restarts the chain only after
     * this is true.
     */
    private boolean wasStart = false;

    public IDnowScanningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupThumb();
    }

    /**
     * Truncates rather than rounds and uses the system density, so 80 dp at density 2.625 gives
     * 210 px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void setupThumb() {
        thumb = new View(getContext());
        thumb.setBackgroundColor(Color.BLUE);

        addView(thumb);

        // addView has already given the thumb FrameLayout params, which is why this cast holds.
        LayoutParams layoutParams = (LayoutParams) thumb.getLayoutParams();
        layoutParams.width = dpToPx(80);
        layoutParams.height = LayoutParams.MATCH_PARENT;

        thumb.setLayoutParams(layoutParams);
    }

    private void startAnimation() {
        startAnimation(1);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout starts the chain, because each call would otherwise start an extra
        // animator on the same thumb.
        if (!wasStart) {
            wasStart = true;
            startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The end listener stops chaining once the view is detached, so on return the chain is
        // started again unless an animator is still running.
        if (wasStart && (animation == null || !animation.isStarted())) {
            startAnimation();
        }
    }

    /**
     * Removes the end listener so the chain stops after the current leg; the running leg is not
     * cancelled.
     */
    public void releaseAnimation() {
        if (animation != null) {
            animation.removeAllListeners();
        }
    }

    public void setThumbBackgroundColor(int color){
        thumb.setBackgroundColor(color);
    }

    public void setThumbBackgroundResource(int resource){
        thumb.setBackgroundResource(resource);
    }

    public void setThumbWidth(int width){
        LayoutParams layoutParams = (LayoutParams) thumb.getLayoutParams();
        layoutParams.width = width;

        thumb.setLayoutParams(layoutParams);
    }

    private void startAnimation(int signal) {
        // Recomputed for every leg, so a width change takes effect on the next leg. Signal 1
        // targets x = dst and 0 targets x = 0; with a 1000 px view and a 210 px thumb the legs go
        // to 790, 0, 790 and so on.
        int dst = getWidth() - thumb.getWidth();
        animation = ObjectAnimator.ofFloat(thumb, "x", dst * signal);
        animation.setDuration(1300);
        animation.addListener(new Animator.AnimatorListener() {
            // Held weakly so that a pending animator does not keep the view reachable.
            WeakReference<IDnowScanningProgressView> weakReference = new WeakReference<>(IDnowScanningProgressView.this);

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                IDnowScanningProgressView view = weakReference.get();
                if (view == null || !view.isAttachedToWindow()) {
                    return;
                }
                // Toggles 1 to 0 and 0 to 1.
                int newSignal = (signal + 1) % 2;
                startAnimation(newSignal);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }
}
