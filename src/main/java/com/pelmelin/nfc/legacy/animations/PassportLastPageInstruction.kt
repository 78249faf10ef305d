/*
 * Builds a last-page instruction. A passport aligned top-left is flipped with its back cover
 * opened, and a phone aligned bottom-right is flipped horizontally. Both blink their touch points,
 * both move so the touch points reach the canvas centre, and a step that depends on where the
 * device's NFC antenna sits follows. createAnimationViews must run before createAnimation, since
 * the latter reads both lateinit fields. The deviceNFCLocation passed in animationViewData drives
 * both the phone's initial flip and which phone step is played.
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
import com.pelmelin.core.utils.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable
import com.pelmelin.nfc.animations.AnimatablePhoneNFC
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

class PassportLastPageInstruction(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AnimatedInstructionView(context, attrs, defStyleAttr) {

    private lateinit var phone: AnimatablePhoneNFC
    private lateinit var passport: AnimatableOpenablePassport

    private fun createPhoneView(resources: UIResources, location: DeviceNFCLocation): AnimatablePhoneNFC {
        val animatablePhoneNFC = AnimatablePhoneNFC(this.context)
        animatablePhoneNFC.init(resources)
        animatablePhoneNFC.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT)
        animatablePhoneNFC.setContentScaleFactor(0.8f)

        // Only FRONT_TOP_LEFT leaves the phone unflipped; every other location calls setFlipped
        // before the NFC location is set.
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
        this.setBottomTip(R.string.readid_carousel_passport_last_page)
    }

    /**
     * Fixed durations are 400, 600, 800, 600, then the phone step, 100 and 2000 ms, plus whatever
     * duration flipDocumentAndOpenBackCover returns. For FRONT_TOP_LEFT the phone step is 800 ms,
     * giving 5300 ms. Otherwise it is 600 + 100 + 2000 = 2700 ms, giving 7200 ms.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        val showTouchPointAnimation = AnimatorSet()
        showTouchPointAnimation.playTogether(this.phone.blinkTouchPoint(), this.passport.blinkTouchPoint())

        val moveToCenterAnimation = AnimatorSet()
        moveToCenterAnimation.playTogether(
            this.phone.moveWithTouchPointToCanvasCenter(),
            this.passport.moveWithTouchPointToCanvasCenter(),
        )

        val showPhoneAnimation = AnimatorSet()
        // For FRONT_TOP_LEFT the phone step is only an 800 ms pause. Other locations reveal the
        // phone icon, pause 100 ms and play a checkmark before the final checkmark at the end of
        // the instruction.
        when (animationViewData.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
            true -> {
                val waitForBlinkAnimation = ValueAnimator.ofInt(1).setDuration(800)
                showPhoneAnimation.playSequentially(waitForBlinkAnimation)
            }
            else -> {
                val revealIconAnimation = this.phone.createRevealAnimator().setDuration(600)
                val waitForBlinkAnimation = ValueAnimator.ofInt(1).setDuration(100)
                showPhoneAnimation.playSequentially(
                    revealIconAnimation, // show animation
                    waitForBlinkAnimation, // waiting
                    this.phone.createCheckmarkAnimation().setDuration(2000L), // success animation
                )
            }
        }

        // Setting 600 ms on the touch-point set and on the move set applies that duration to both
        // the phone's animator and the passport's animator inside each set.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(400),
            this.passport.flipDocumentAndOpenBackCover(),
            showTouchPointAnimation.setDuration(600),
            this.phone.flipHorizontal(false).setDuration(800),
            moveToCenterAnimation.setDuration(600),
            showPhoneAnimation,
            ValueAnimator.ofInt(1).setDuration(100), // waiting
            // End with success
            this.phone.createCheckmarkAnimation().setDuration(2000L),
        )
    }

    /**
     * The passport is added to the animatable list before the phone.
     */
    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        this.passport = this.createPassportView(animationViewData.uiResources)
        this.phone = this.createPhoneView(animationViewData.uiResources, animationViewData.deviceNFCLocation)
    }

    private fun createPassportView(resources: UIResources): AnimatableOpenablePassport {
        val openablePassport = AnimatableOpenablePassport(this.context)
        openablePassport.init(resources)
        openablePassport.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT)
        openablePassport.setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(openablePassport.context, resources))
        // The right data page shows the barcode page contents, and setTouchPointOnRightPage(true)
        // is set on this same passport.
        openablePassport.setInitialDataPageRightImageDrawable(
            getPassportInnerCustomPageDrawable(
                openablePassport.context,
                resources,
                com.pelmelin.nfc.R.drawable.readid_svg_passport_barcode_page_contents,
            ),
        )
        openablePassport.setTouchPointOnRightPage(true)
        openablePassport.setContentScaleFactor(0.8f)
        this.addAnimatableObject(openablePassport)

        return openablePassport
    }
}
