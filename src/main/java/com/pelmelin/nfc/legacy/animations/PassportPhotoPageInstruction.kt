/*
 * Builds a photo-page instruction. A passport aligned top-left is opened almost at once, and a
 * phone aligned bottom-right flips horizontally. Both blink their touch points and move so the
 * touch points meet at the canvas centre, then a step that depends on the NFC location follows.
 * createAnimationViews must run before createAnimation, since the latter reads both lateinit
 * fields. The deviceNFCLocation in animationViewData picks both the phone's starting flip and the
 * final phone step.
 */
package com.pelmelin.nfc.legacy.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.nfc.animations.AnimatablePhoneNFC
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

class PassportPhotoPageInstruction(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AnimatedInstructionView(context, attrs, defStyleAttr) {
    private lateinit var phone: AnimatablePhoneNFC
    private lateinit var passport: AnimatableOpenablePassport

    private fun createPhoneView(resources: UIResources, location: DeviceNFCLocation): AnimatablePhoneNFC {
        val animatablePhoneNFC = AnimatablePhoneNFC(this.context)
        animatablePhoneNFC.init(resources)
        animatablePhoneNFC.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT)
        animatablePhoneNFC.setContentScaleFactor(0.8f)

        // Any location other than FRONT_TOP_LEFT starts the phone flipped.
        when (location) {
            DeviceNFCLocation.FRONT_TOP_LEFT -> {
            }
            else -> animatablePhoneNFC.setFlipped()
        }

        animatablePhoneNFC.setNfcLocation(location)
        this.addAnimatableObject(animatablePhoneNFC)

        return animatablePhoneNFC
    }

    override fun start() {
        super.start()
        this.setBottomTip(R.string.readid_carousel_passport_photo_page)
    }

    /**
     * Run length is 1 + 400 + 800 + 800 + 1000 ms, plus the phone step, plus 1 ms. For
     * FRONT_TOP_LEFT the phone step is an 800 ms pause, giving 3802 ms. Otherwise it is 800 + 200
     * + 2000 = 3000 ms, giving 6002 ms.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        val waitForEnlargeAnimation = ValueAnimator.ofInt(1).setDuration(400)

        // A 1 ms duration makes the passport appear already open at the start instead of visibly
        // opening.
        val openDocumentAnimation = this.passport.open().setDuration(1)

        val showTouchPointAnimation = AnimatorSet()
        showTouchPointAnimation.playTogether(this.phone.blinkTouchPoint(), this.passport.blinkTouchPoint())

        val moveToCenterAnimation = AnimatorSet()
        moveToCenterAnimation.playTogether(
            this.phone.moveWithTouchPointToCanvasCenter(),
            this.passport.moveWithTouchPointToCanvasCenter(),
        )

        val showPhoneAnimation = AnimatorSet()
        // Only non-FRONT_TOP_LEFT locations reveal the phone icon and play the checkmark.
        // FRONT_TOP_LEFT just pauses, with no success animation anywhere in this instruction.
        when (animationViewData.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
            true -> {
                val waitForBlinkAnimation = ValueAnimator.ofInt(1).setDuration(800)
                showPhoneAnimation.playSequentially(waitForBlinkAnimation)
            }
            else -> {
                val revealIconAnimation = this.phone.createRevealAnimator().setDuration(800)
                val waitForBlinkAnimation = ValueAnimator.ofInt(1).setDuration(200)
                showPhoneAnimation.playSequentially(
                    revealIconAnimation, // show animation
                    waitForBlinkAnimation, // waiting
                    this.phone.createCheckmarkAnimation().setDuration(2000L), // success animation
                )
            }
        }

        // The set-level durations of 800 and 1000 ms override the child durations of the
        // touch-point and move sets, so phone and passport stay in step.
        instruction.playSequentially(
            openDocumentAnimation, // open the passport
            waitForEnlargeAnimation, // short pause
            showTouchPointAnimation.setDuration(800), // show the touch point
            this.phone.flipHorizontal(false).setDuration(800), // flip the phone
            moveToCenterAnimation.setDuration(1000), // move to the center of the screen
            showPhoneAnimation, // show the phone
            ValueAnimator.ofInt(1).setDuration(1), // waiting
        )
    }

    /**
     * The passport is created first, so it precedes the phone in the animatable list.
     */
    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        this.passport = this.createPassportView(animationViewData.uiResources)
        this.phone = this.createPhoneView(animationViewData.uiResources, animationViewData.deviceNFCLocation)
    }

    private fun createPassportView(resources: UIResources): AnimatableOpenablePassport {
        val openablePassport = AnimatableOpenablePassport(this.context)
        openablePassport.init(resources)
        openablePassport.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT)
        openablePassport.setContentScaleFactor(0.8f)
        this.addAnimatableObject(openablePassport)

        return openablePassport
    }
}
