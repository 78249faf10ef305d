/*
 * Animates a phone being placed on an opened passport for the photo page instruction. The passport
 * sits top left and the phone bottom right; the phone is flipped at creation unless the device NFC
 * location is FRONT_TOP_LEFT. buildAnimation opens the passport in 1 ms, pauses 400 ms, blinks
 * both touch points, flips the phone, moves both objects toward the canvas centre and ends with a
 * location-dependent reveal. Example: for FRONT_TOP_LEFT the sequence lasts 1 + 400 + 800 + 800 +
 * 1000 + 800 + 1 = 3802 ms; for other locations the reveal takes 3000 ms, giving 6002 ms.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

/**
 * Carousel animation instructing to place the device on the photo page of an opened passport.
 *
 * Shows the opened document, after which the device is moved onto it at its NFC location.
 */
internal class PhotoPageCarouselView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CarouselAnimationView(context, attrs, defStyleAttr) {
    private lateinit var passport: AnimatableOpenablePassport
    private lateinit var phone: AnimatablePhoneNFC

    override fun setupViews(viewModel: NFCAnimationViewData) {
        passport = createPassport(viewModel.uiResources)
        phone = createPhone(viewModel.uiResources, viewModel.deviceNFCLocation)
    }

    override fun buildAnimation(instruction: AnimatorSet, viewModel: NFCAnimationViewData) {
        val blinkTouchPointsAnimation = AnimatorSet().apply {
            playTogether(
                phone.blinkTouchPoint(),
                passport.blinkTouchPoint()
            )
        }

        val moveToScreenAnimation = AnimatorSet().apply {
            playTogether(
                phone.moveWithTouchPointToCanvasCenter(),
                passport.moveWithTouchPointToCanvasCenter()
            )
        }

        // For locations other than FRONT_TOP_LEFT, the reveal, a 200 ms pause and the checkmark
        // run in sequence; FRONT_TOP_LEFT gets only an 800 ms pause.
        val revealAnimation = AnimatorSet().apply {
            if (viewModel.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                    ValueAnimator.ofInt(1).setDuration(800L),
                )
            } else {
                playSequentially(
                    phone.createRevealAnimator().setDuration(800L),
                    ValueAnimator.ofInt(1).setDuration(200L),
                    phone.createCheckmarkAnimation().setDuration(2000L)
                )
            }
        }

        // Because startAnimation resets every object first, the 1 ms open makes the passport
        // appear already open at the start of each run.
        instruction.playSequentially(
            passport.open().setDuration(1),
            ValueAnimator.ofInt(1).setDuration(400L),
            blinkTouchPointsAnimation.setDuration(800L),
            phone.flipHorizontal(false).setDuration(800L),
            moveToScreenAnimation.setDuration(1000L),
            revealAnimation,
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun startAnimation() {
        super.startAnimation()

        // The title and body are set on every start, after super has either started the animation
        // or deferred it to layout.
        setTitle(R.string.readid_carousel_photo_page_passport_title)
        setBodyText(R.string.readid_carousel_passport_photo_page)
    }

    private fun createPhone(
        resources: UIResources,
        deviceNFCLocation: DeviceNFCLocation
    ): AnimatablePhoneNFC {
        val phone = AnimatablePhoneNFC(context)
        with(phone) {
            init(resources)
            setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT)
            setContentScaleFactor(0.8f)
            // Flipping depends on the NFC location, the same check that buildAnimation uses to
            // choose the reveal step.
            if (deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
                setFlipped()
            }
            setNfcLocation(deviceNFCLocation)
            addAnimatableObject(this)
        }
        return phone
    }

    private fun createPassport(resources: UIResources): AnimatableOpenablePassport {
        return AnimatableOpenablePassport(context).run {
            init(resources)
            setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT)
            setContentScaleFactor(0.8f)
            addAnimatableObject(this)
        }
    }
}
