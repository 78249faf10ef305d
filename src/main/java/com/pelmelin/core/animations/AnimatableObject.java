package com.pelmelin.core.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelmelin.core.configuration.UIResources;

/**
 * An object of an instruction animation (a document or a phone): a front and a back image with a
 * touch point on them (where the chip or the camera is), laid out on the instruction canvas in
 * proportion to the canvas size, with the moves the animations are built from.
 */
@Keep
public abstract class AnimatableObject extends FrameLayout {

    /** Where the object sits on the canvas before its initial translation is applied. */
    @Keep
    public enum CanvasAlignment { TOP_LEFT, TOP_CENTER, CENTER, BOTTOM_CENTER, BOTTOM_RIGHT }

    private final FrameLayout contentView;
    private final AppCompatImageView frontImage;
    private final AppCompatImageView backImage;
    private final View touchPoint;
    private final FrameLayout.LayoutParams imageLayoutParams =
            new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private final ImageSource frontImageSource = new ImageSource();
    private final ImageSource backImageSource = new ImageSource();
    private boolean backImageRotated = false;

    private float initialImageWidthPercentage = 0.5f;
    private float initialTranslationXPercentage = 0f;
    private float initialTranslationYPercentage = 0f;
    private float initialRotation = 0f;
    private float initialTouchPointWidthPercentage = 0.08f;
    private float touchPointScaleFactor = 1.5f;
    private float contentScaleFactor = 1f;
    private float touchPointOffsetXPercentage = 0f;
    private float touchPointOffsetYPercentage = 0f;
    private CanvasAlignment canvasAlignment = CanvasAlignment.CENTER;

    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private float mainImageWidth = 0f;
    private float mainImageHeight = 0f;
    private float touchPointWidth = 0f;

    public AnimatableObject(Context context) {
        this(context, null, 0);
    }

    public AnimatableObject(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatableObject(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        contentView = new FrameLayout(context);
        contentView.setClipChildren(false);
        addView(contentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        backImage = createImageViewWithSharedLayoutParams();
        frontImage = createImageViewWithSharedLayoutParams();
        contentView.addView(backImage);
        contentView.addView(frontImage);
        touchPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        touchPoint.setBackground(dot);
        contentView.addView(touchPoint, new FrameLayout.LayoutParams(0, 0));
    }

    /** Applies the colours of [uiResources], e.g. of the touch point. */
    public void init(UIResources uiResources) {
        ((GradientDrawable) touchPoint.getBackground())
                .setColor(uiResources.get(getContext(), UIResources.ReadIDColor.NFC_TOUCH_POINT_COLOR));
    }

    protected FrameLayout getContentView() { return contentView; }
    protected AppCompatImageView getFrontImage() { return frontImage; }
    protected AppCompatImageView getBackImage() { return backImage; }
    protected View getTouchPoint() { return touchPoint; }
    protected float getMainImageWidth() { return mainImageWidth; }
    protected float getMainImageHeight() { return mainImageHeight; }
    protected float getTouchPointWidth() { return touchPointWidth; }

    /** A new image view of the size of the main image, for the object's extra layers. */
    protected AppCompatImageView createImageViewWithSharedLayoutParams() {
        AppCompatImageView imageView = new AppCompatImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageLayoutParams);
        return imageView;
    }

    public void setInitialFrontImageResource(@DrawableRes int resId) { frontImageSource.setResId(resId); }
    public void setInitialFrontImageDrawable(Drawable drawable) { frontImageSource.setDrawable(drawable); }
    public void setInitialBackImageResource(@DrawableRes int resId) { setInitialBackImageResource(resId, false); }

    /** [rotated]: the back shows upside down, as after turning the object over its long side. */
    public void setInitialBackImageResource(@DrawableRes int resId, boolean rotated) {
        backImageSource.setResId(resId);
        backImageRotated = rotated;
    }

    public void setInitialBackImageDrawable(Drawable drawable) { setInitialBackImageDrawable(drawable, false); }

    public void setInitialBackImageDrawable(Drawable drawable, boolean rotated) {
        backImageSource.setDrawable(drawable);
        backImageRotated = rotated;
    }

    public float getInitialImageWidthPercentage() { return initialImageWidthPercentage; }
    public void setInitialImageWidthPercentage(float value) { initialImageWidthPercentage = value; }
    public float getInitialTranslationXPercentage() { return initialTranslationXPercentage; }
    public void setInitialTranslationXPercentage(float value) { initialTranslationXPercentage = value; }
    public float getInitialTranslationYPercentage() { return initialTranslationYPercentage; }
    public void setInitialTranslationYPercentage(float value) { initialTranslationYPercentage = value; }
    public float getInitialRotation() { return initialRotation; }
    public void setInitialRotation(float value) { initialRotation = value; }
    public float getInitialTouchPointWidthPercentage() { return initialTouchPointWidthPercentage; }
    public void setInitialTouchPointWidthPercentage(float value) { initialTouchPointWidthPercentage = value; }
    public float getTouchPointScaleFactor() { return touchPointScaleFactor; }
    public void setTouchPointScaleFactor(float value) { touchPointScaleFactor = value; }
    public float getContentScaleFactor() { return contentScaleFactor; }
    public void setContentScaleFactor(float value) { contentScaleFactor = value; }
    public void setCanvasAlignment(CanvasAlignment canvasAlignment) { this.canvasAlignment = canvasAlignment; }

    /** Places the touch point, as fractions of the main image size from its centre. */
    public void setTouchPointLocation(float offsetXPercentage, float offsetYPercentage) {
        touchPointOffsetXPercentage = offsetXPercentage;
        touchPointOffsetYPercentage = offsetYPercentage;
    }

    public void setTouchPointLocation(TouchPointLocation location) {
        setTouchPointLocation(location.getOffsetXPercentage(), location.getOffsetYPercentage());
    }

    /** Called by the canvas with its size; lays the object out again for it. */
    public void setInstructionCanvasSize(int width, int height) {
        if (width == canvasWidth && height == canvasHeight) {
            return;
        }
        canvasWidth = width;
        canvasHeight = height;
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        reset();
    }

    /** Puts every part back to its initial state for the current canvas size. */
    public void reset() {
        frontImageSource.applyTo(frontImage);
        backImageSource.applyTo(backImage);
        mainImageWidth = canvasWidth * initialImageWidthPercentage * contentScaleFactor;
        Drawable drawable = frontImage.getDrawable();
        float ratio = drawable != null && drawable.getIntrinsicWidth() > 0
                ? (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() : 1f;
        mainImageHeight = mainImageWidth * ratio;
        imageLayoutParams.width = Math.round(mainImageWidth);
        imageLayoutParams.height = Math.round(mainImageHeight);
        for (View image : new View[]{frontImage, backImage}) {
            image.setAlpha(1f);
            image.setRotationX(0f);
            image.setRotationY(0f);
            image.setTranslationX(0f);
            image.setTranslationY(0f);
            image.requestLayout();
        }
        backImage.setRotation(backImageRotated ? 180f : 0f);
        backImage.setVisibility(INVISIBLE);
        frontImage.setVisibility(VISIBLE);

        touchPointWidth = canvasWidth * initialTouchPointWidthPercentage;
        FrameLayout.LayoutParams touchParams = (FrameLayout.LayoutParams) touchPoint.getLayoutParams();
        touchParams.width = Math.round(touchPointWidth);
        touchParams.height = Math.round(touchPointWidth);
        touchPoint.setLayoutParams(touchParams);
        touchPoint.setTranslationX(mainImageWidth / 2f + touchPointOffsetXPercentage * mainImageWidth - touchPointWidth / 2f);
        touchPoint.setTranslationY(mainImageHeight / 2f + touchPointOffsetYPercentage * mainImageHeight - touchPointWidth / 2f);
        touchPoint.setScaleX(1f);
        touchPoint.setScaleY(1f);
        touchPoint.setAlpha(1f);
        touchPoint.setRotationY(0f);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.width = Math.round(mainImageWidth);
        contentParams.height = Math.round(mainImageHeight);
        contentView.setLayoutParams(contentParams);
        contentView.setScaleX(1f);
        contentView.setScaleY(1f);
        contentView.setRotationX(0f);
        contentView.setRotationY(0f);
        contentView.setRotation(initialRotation);
        contentView.setPivotX(mainImageWidth / 2f);
        contentView.setPivotY(mainImageHeight / 2f);
        contentView.setTranslationX(alignedX() + initialTranslationXPercentage * canvasWidth);
        contentView.setTranslationY(alignedY() + initialTranslationYPercentage * canvasHeight);
    }

    private float alignedX() {
        switch (canvasAlignment) {
            case TOP_LEFT: return 0f;
            case BOTTOM_RIGHT: return canvasWidth - mainImageWidth;
            default: return (canvasWidth - mainImageWidth) / 2f;
        }
    }

    private float alignedY() {
        switch (canvasAlignment) {
            case TOP_LEFT:
            case TOP_CENTER: return 0f;
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT: return canvasHeight - mainImageHeight;
            default: return (canvasHeight - mainImageHeight) / 2f;
        }
    }

    /** Centre of the touch point in canvas coordinates. */
    private float touchPointCanvasX() {
        return contentView.getTranslationX() + touchPoint.getTranslationX() + touchPointWidth / 2f;
    }

    private float touchPointCanvasY() {
        return contentView.getTranslationY() + touchPoint.getTranslationY() + touchPointWidth / 2f;
    }

    private AnimatorSet moveBy(float dx, float dy) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.getTranslationX(), contentView.getTranslationX() + dx),
                ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.getTranslationY(), contentView.getTranslationY() + dy));
        return set;
    }

    /** Moves the object so its touch point ends in the middle of the canvas. */
    public AnimatorSet moveWithTouchPointToCanvasCenter() {
        return moveBy(canvasWidth / 2f - touchPointCanvasX(), canvasHeight / 2f - touchPointCanvasY());
    }

    /** Moves the object so its touch point ends on the touch point of [other]. */
    public AnimatorSet moveWithTouchPointTo(AnimatableObject other) {
        return moveBy(other.touchPointCanvasX() - touchPointCanvasX(), other.touchPointCanvasY() - touchPointCanvasY());
    }

    /** With [halfway], moves only half the way, to meet [other] moving towards this object. */
    public AnimatorSet moveWithTouchPointTo(AnimatableObject other, boolean halfway) {
        float share = halfway ? 0.5f : 1f;
        return moveBy((other.touchPointCanvasX() - touchPointCanvasX()) * share,
                (other.touchPointCanvasY() - touchPointCanvasY()) * share);
    }

    /** Moves to [percentage] of the canvas height below the initial place. */
    public AnimatorSet moveVerticalTo(float percentage) {
        float target = alignedY() + initialTranslationYPercentage * canvasHeight + percentage * canvasHeight;
        return moveBy(0f, target - contentView.getTranslationY());
    }

    /** Moves to [percentage] of the canvas width right of the initial place. */
    public AnimatorSet moveHorizontalTo(float percentage) {
        float target = alignedX() + initialTranslationXPercentage * canvasWidth + percentage * canvasWidth;
        return moveBy(target - contentView.getTranslationX(), 0f);
    }

    /** Scales the object by [factor] around its touch point. */
    public AnimatorSet zoom(float factor) {
        contentView.setPivotX(touchPoint.getTranslationX() + touchPointWidth / 2f);
        contentView.setPivotY(touchPoint.getTranslationY() + touchPointWidth / 2f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(contentView, SCALE_X, contentView.getScaleX(), contentView.getScaleX() * factor),
                ObjectAnimator.ofFloat(contentView, SCALE_Y, contentView.getScaleY(), contentView.getScaleY() * factor));
        return set;
    }

    /** Pulses the touch point twice. */
    public AnimatorSet blinkTouchPoint() {
        float scale = touchPointScaleFactor > 0f ? touchPointScaleFactor : 1f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(touchPoint, SCALE_X, 1f, scale, 1f, scale, 1f),
                ObjectAnimator.ofFloat(touchPoint, SCALE_Y, 1f, scale, 1f, scale, 1f),
                ObjectAnimator.ofFloat(touchPoint, ALPHA, 1f, 0.4f, 1f, 0.4f, 1f));
        return set;
    }

    /** Turns the object over around its vertical axis, showing the back halfway. */
    public AnimatorSet flipHorizontal(boolean reverse) {
        return flip(View.ROTATION_Y, reverse ? 180f : -180f);
    }

    /** Turns the object over around its horizontal (long) axis, showing the back halfway. */
    public AnimatorSet flipLongAxis(boolean reverse) {
        return flip(View.ROTATION_X, reverse ? 180f : -180f);
    }

    private AnimatorSet flip(android.util.Property<View, Float> axis, float angle) {
        float start = axis.get(contentView);
        ObjectAnimator turn = ObjectAnimator.ofFloat(contentView, axis, start, start + angle);
        turn.addUpdateListener(animation -> {
            boolean backShown = Math.abs((float) animation.getAnimatedValue()) > 90f;
            frontImage.setVisibility(backShown && backImage.getDrawable() != null ? INVISIBLE : VISIBLE);
            backImage.setVisibility(backShown && backImage.getDrawable() != null ? VISIBLE : INVISIBLE);
        });
        AnimatorSet set = new AnimatorSet();
        set.play(turn);
        return set;
    }

    /** Cross-fades the front image to [resId]. */
    public AnimatorSet replaceFrontImageResource(@DrawableRes int resId) {
        return replaceImageResource(frontImage, resId);
    }

    protected AnimatorSet replaceImageResource(ImageView imageView, @DrawableRes int resId) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, ALPHA, 1f, 0f);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageResource(resId);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOut, ObjectAnimator.ofFloat(imageView, ALPHA, 0f, 1f));
        return set;
    }
}
