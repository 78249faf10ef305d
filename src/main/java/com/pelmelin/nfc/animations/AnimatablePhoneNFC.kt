/*
 * Draws the phone used in the NFC reading instruction by stacking two bars and a checkmark in
 * contentView on top of the phone images from AnimatablePhone, and builds animators for them. The
 * host sets the bar colour with init(uiResources), the touch point with setNfcLocation and, if
 * needed, the back view with setFlipped. reset then restores the bars, checkmark and rotation and
 * sizes the bars from the main image. createRevealAnimator reads the bar width when it is built,
 * so it relies on reset having sized the bars first.
 */
package com.pelmelin.nfc.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.nfc.R

class AnimatablePhoneNFC : AnimatablePhone {

    /**
     * Turns the device's NFC location into touch point offsets as fractions; a null or unlisted
     * location gives no offset on either axis.
     */
    private class PhoneTouchPoint(private val location: DeviceNFCLocation?) : TouchPointLocation {
        override fun getOffsetXPercentage(): Float {
            return when (location) {
                // Back locations on the left get a positive X offset and those on the right a
                // negative one; FRONT_TOP_LEFT shares the negative value with the right-hand back
                // locations.
                DeviceNFCLocation.BACK_TOP_LEFT, DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT, DeviceNFCLocation.BACK_MIDDLE_LEFT, DeviceNFCLocation.BACK_BOTTOM_LEFT -> 0.2f
                DeviceNFCLocation.BACK_TOP_RIGHT, DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT, DeviceNFCLocation.BACK_MIDDLE_RIGHT,
                DeviceNFCLocation.BACK_BOTTOM_RIGHT, DeviceNFCLocation.FRONT_TOP_LEFT -> -0.2f
                else -> 0f
            }
        }

        override fun getOffsetYPercentage(): Float {
            // Top rows sit at -0.43, the row above the middle at -0.325 and the bottom row at 0.3;
            // the middle row and all remaining locations stay at 0.
            return when (location) {
                DeviceNFCLocation.BACK_TOP_LEFT, DeviceNFCLocation.BACK_TOP_MIDDLE, DeviceNFCLocation.BACK_TOP_RIGHT, DeviceNFCLocation.FRONT_TOP_LEFT -> -0.43f
                DeviceNFCLocation.BACK_BOTTOM_LEFT, DeviceNFCLocation.BACK_BOTTOM_MIDDLE, DeviceNFCLocation.BACK_BOTTOM_RIGHT -> 0.3f
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT, DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT, DeviceNFCLocation.BACK_ABOVE_MIDDLE -> -0.325f
                else -> 0f
            }
        }
    }

    private val checkmark: AppCompatImageView = createImageViewWithSharedLayoutParams().apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.readid_svg_checkmark)
    }
    /**
     * Read only by reset; once setFlipped sets it, nothing here clears it.
     */
    private var flipped = false
    /**
     * Front bar that the reveal animation grows; the secondary bar stays behind it at 0.6 alpha.
     */
    private val primaryBar: View = View(context).apply { layoutParams = createBarLayoutParams() }
    private val secondaryBar: View = View(context).apply {
        this.layoutParams = createBarLayoutParams()
        alpha = 0.6f
    }

    init {
        setInitialFrontImageResource(R.drawable.readid_svg_phone_front)
        setInitialBackImageResource(R.drawable.readid_svg_phone_back)
        contentView.addView(primaryBar)
        contentView.addView(secondaryBar)
        contentView.addView(checkmark)
    }

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Builds the bar reveal: scaleX runs from 0 to 1 while translationX runs from minus half the
     * bar width to 0, which keeps the left edge fixed. Example: a 300 px bar starts at translation
     * -150 with zero width, so both edges sit 150 px left of centre, and at the end it spans -150
     * to 150. The width is read now, so reset must already have sized the bars.
     */
    fun createRevealAnimator(): Animator {

        return AnimatorSet().apply {
            interpolator = LinearInterpolator()

            playTogether(ObjectAnimator.ofFloat(
                primaryBar,
                SCALE_X,
                0f, 1f
            ), ObjectAnimator.ofFloat(
                primaryBar,
                TRANSLATION_X,
                primaryBar.layoutParams.width * -0.5f,
                0f
            ))

            // Both bars are visible only while the reveal runs and are hidden again when it ends
            // or is cancelled.
            addListener(object : AnimatorListenerAdapter() {

                private fun applyBarVisibility(visibility: Int) {
                    primaryBar.visibility = visibility
                    secondaryBar.visibility = visibility
                }

                override fun onAnimationStart(animation: Animator) {
                    applyBarVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    applyBarVisibility(View.INVISIBLE)
                }

                override fun onAnimationCancel(animation: Animator) {
                    applyBarVisibility(View.INVISIBLE)
                }
            })
        }
    }

    /**
     * Sizes both bars from the phone image at 75% of its width and 2% of its height, truncated; a
     * 400 x 800 image gives 300 x 16 px, and reset doubles the drawn height with scaleY 2.
     */
    private fun resizeBars() {
        val barWidth = (mainImageWidth * 0.75f).toInt()
        val barHeight = (mainImageHeight * 0.02f).toInt()
        primaryBar.layoutParams.width = barWidth
        primaryBar.layoutParams.height = barHeight
        secondaryBar.layoutParams.width = barWidth
        secondaryBar.layoutParams.height = barHeight
        primaryBar.requestLayout()
        secondaryBar.requestLayout()
    }

    fun setFlipped() {
        flipped = true
    }

    /**
     * Bars use the primary button colour in night mode and the loading colour otherwise.
     */
    override fun init(uiResources: UIResources) {
        super.init(uiResources)

        // Infix and binds tighter than ==, so only the night bits of uiMode are compared.
        val isDarkMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val barColor = if (isDarkMode) uiResources.get(
            context,
            UIResources.ReadIDColor.PRIMARY_BUTTON_COLOR
        ) else uiResources.get(context, UIResources.ReadIDColor.LOADING_COLOR)

        primaryBar.setBackgroundColor(barColor)
        secondaryBar.setBackgroundColor(barColor)
    }

    /**
     * Returns the bars and checkmark to their pre-animation state: all hidden, the primary bar
     * collapsed to zero width, the checkmark at 35% scale.
     */
    override fun reset() {
        super.reset()

        primaryBar.run {
            translationX = 0f
            scaleX = 0f
            scaleY = 2f
            visibility = View.INVISIBLE
            // Elevation 2.1 keeps the primary bar above the secondary bar and the checkmark, which
            // are both at 2.
            elevation = 2.1f
        }

        secondaryBar.run {
            visibility = View.INVISIBLE
            scaleY = 2f
            elevation = 2f
        }

        checkmark.run {
            elevation = 2f
            visibility = View.INVISIBLE
            scaleX = 0.35f
            scaleY = 0.35f
        }

        // Turning the content 180° about Y shows the phone from the other side; the front image
        // drops to -1 and the touch point rises to 1, so the touch point draws above it.
        if (flipped) {
            contentView.rotationY = 180f

            frontImage.elevation = -1f
            touchPoint.elevation = 1f
        }

        // Bars are sized here on every reset, from the current main image dimensions.
        resizeBars()
    }

    fun setNfcLocation(deviceNfcLocation: DeviceNFCLocation) {
        setTouchPointLocation(PhoneTouchPoint(deviceNfcLocation))
    }

    fun createCheckmarkAnimation(): AnimatorSet {
        // A single-value ValueAnimator only serves as a timer: its update listener makes the
        // checkmark visible while it runs, and the duration set on the returned AnimatorSet
        // applies to it. Nothing here hides the checkmark again; reset does.
        val updateTrigger: ValueAnimator = ValueAnimator.ofInt(0).apply {
            addUpdateListener { animation ->
                if (animation.isRunning) {
                    checkmark.visibility = View.VISIBLE
                }
            }
        }

        return AnimatorSet().apply {
            play(updateTrigger)
        }
    }

    /**
     * Centred and full size until resizeBars replaces the width and height.
     */
    private fun createBarLayoutParams(): FrameLayout.LayoutParams {
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.CENTER
        return lp
    }
}
