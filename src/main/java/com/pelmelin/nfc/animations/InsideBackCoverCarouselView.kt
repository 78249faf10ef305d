/*
 * Animates a passport that is flipped with its back cover opened, after which a phone joins it at
 * the touch point, for the inside back cover instruction. The passport sits top left, with an
 * empty left page, a barcode right page and its touch point on the right page; the phone sits
 * bottom right. buildAnimation chains a 400 ms pause, the flip-and-open, touch point blinks, a
 * phone flip, a move of both objects toward the canvas centre, a reveal step and a closing
 * checkmark. The reveal step depends on the device NFC location.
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
import com.pelmelin.core.utils.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

/**
 * Carousel animation instructing to place the device on the inside back cover of a passport.
 *
 * Displays a sequence in which the document is flipped and its back cover opened, after which
 * the device is moved onto the last page at its NFC location.
 */
internal class InsideBackCoverCarouselView(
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
        // The phone and passport blink together, and the 600 ms set on this set later applies to
        // both.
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

        // For FRONT_TOP_LEFT the reveal is only an 800 ms pause; for any other location it is 600
        // + 100 + 2000 = 2700 ms of reveal, pause and checkmark.
        val revealAnimation = AnimatorSet().apply {
            if (viewModel.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                    ValueAnimator.ofInt(1).setDuration(800L),
                )
            } else {
                playSequentially(
                    phone.createRevealAnimator().setDuration(600L),
                    ValueAnimator.ofInt(1).setDuration(100L),
                    phone.createCheckmarkAnimation().setDuration(2000L)
                )
            }
        }

        // The steps run one after another, and flipDocumentAndOpenBackCover keeps its own
        // duration. For FRONT_TOP_LEFT the other steps total 400 + 600 + 800 + 600 + 800 + 100 +
        // 2000 = 5300 ms.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(400L),
            passport.flipDocumentAndOpenBackCover(),
            blinkTouchPointsAnimation.setDuration(600L),
            phone.flipHorizontal(false).setDuration(800L),
            moveToScreenAnimation.setDuration(600L),
            revealAnimation,
            ValueAnimator.ofInt(1).setDuration(100L),
            phone.createCheckmarkAnimation().setDuration(2000L)
        )
    }

    override fun startAnimation() {
        super.startAnimation()
        setTitle(R.string.readid_carousel_inside_back_cover_passport_title)
        setBodyText(R.string.readid_carousel_passport_last_page)
    }

    /**
     * The phone is flipped at creation for every location except FRONT_TOP_LEFT, the same location
     * that selects the short reveal step.
     */
    private fun createPhone(
        resources: UIResources,
        deviceNFCLocation: DeviceNFCLocation,
    ): AnimatablePhoneNFC {
        val phone = AnimatablePhoneNFC(context)
        with(phone) {
            init(resources)
            setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT)
            setContentScaleFactor(0.8f)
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
            setInitialDataPageLeftImageDrawable(
                getPassportInnerEmptyPageDrawable(context, resources)
            )
            setInitialDataPageRightImageDrawable(
                getPassportInnerCustomPageDrawable(
                    context,
                    resources,
                    com.pelmelin.nfc.R.drawable.readid_svg_passport_barcode_page_contents
                )
            )
            // The touch point that the blink and move steps use sits on the right page.
            setTouchPointOnRightPage(true)
            setContentScaleFactor(0.8f)
            addAnimatableObject(this)
        }
    }
}
