/*
 * Animates a document cover that opens around a passport and then closes as the two slide apart,
 * shown under the device case title and a body text about removing covers. setupViews creates the
 * passport first and the cover second, both centred at a content scale of 0.8 with touch points
 * scaled to zero. buildAnimation chains a 500 ms pause, a 1500 ms open, a 1500 ms combined
 * close-and-separate and a 500 ms pause, 4000 ms in all. The passport's elevation is switched
 * between 0 and 1 around the open step.
 */
package com.pelmelin.nfc.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportFrontDrawable
import com.pelmelin.nfc.R
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

/**
 * Carousel animation showing the instruction to remove device case / document covers.
 *
 * Demonstrates a sequence where a cover around the document is opened and then closed while
 * the cover and the document move apart, with the document's elevation adjusted so it is
 * drawn above the cover once the cover is open.
 */
internal class DeviceCaseCarouselView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CarouselAnimationView(context, attrs, defStyleAttr) {
    /**
     * Both are assigned in setupViews, so buildAnimation needs setAnimationViewData to have run
     * first.
     */
    private lateinit var passport: AnimatablePassport
    private lateinit var cover: AnimatableOpenablePassport

    override fun setupViews(viewModel: NFCAnimationViewData) {
        passport = createPassport(viewModel.uiResources)
        cover = createCover(viewModel.uiResources)
    }

    override fun buildAnimation(instruction: AnimatorSet, viewModel: NFCAnimationViewData) {
        val open = cover.open()

        // When opening ends, a separately started animator swaps the right data page image for the
        // cover inner page, and the passport is raised above the cover.
        open.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                cover.replaceDataPageRightImageResource(
                    com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage
                ).start()

                passport.elevation = 1f
            }
        })

        // The cover closes while moving to -0.2 and the passport moves to 0.2; setDuration(1500)
        // on this set applies to all three.
        val close = AnimatorSet().apply {
            playTogether(
                cover.close()
                , cover.moveHorizontalTo(-0.2f)
                , passport.moveHorizontalTo(0.2f),
            )
        }

        // Elevation returns to 0 at every start, so at equal elevation the cover, added after the
        // passport, draws on top again.
        instruction.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                passport.elevation = 0f
            }
        })

        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(500),
            open.setDuration(1500),
            close.setDuration(1500),
            ValueAnimator.ofInt(1).setDuration(500),
        )
    }

    override fun startAnimation() {
        super.startAnimation()

        // The texts are set after super, so they are assigned even when no view data exists and
        // nothing is built.
        setTitle(com.pelmelin.core.R.string.readid_carousel_device_case_title)
        setBodyText(com.pelmelin.core.R.string.readid_carousel_general_remove_document_covers)
    }

    private fun createPassport(resources: UIResources): AnimatablePassport {
        return AnimatablePassport(context).run {
            init(resources)
            setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
            setContentScaleFactor(0.8f)
            setTouchPointScaleFactor(0f)
            addAnimatableObject(this)
        }
    }

    private fun createCover(resources: UIResources): AnimatableOpenablePassport {
        return AnimatableOpenablePassport(context).run {
            init(resources)
            setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
            setInitialFrontImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover)
            setInitialDataPageLeftImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage)
            setInitialDataPageRightImageDrawable(
                getPassportFrontDrawable(context, resources)
            )
            setInitialBackImageResource(
                com.pelmelin.nfc.R.drawable.readid_svg_passport_cover, true
            )
            // The cover starts offset to the left; the close step later moves it to -0.2.
            setInitialTranslationXPercentage(-0.32f)
            setContentScaleFactor(0.8f)
            setTouchPointScaleFactor(0f)
            addAnimatableObject(this)
        }
    }
}
