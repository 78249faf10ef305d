/*
 * Shows a phone that stays in place while a document image slides vertically by a set fraction and
 * then back, with text asking the user to move the document around. setupViews builds and
 * registers the document first and the phone second. buildAnimation reads the document field, so
 * setupViews must run before it. The document type decides the images, sizes, offsets and slide
 * distance. For passports, whether the chip is at the inner back middle also decides them.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.animations.AnimatableSimpleObject
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.nfc.R
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfclocation.DocNFCLocation

@Suppress("unused")
internal class VerticalPhoneAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CarouselAnimationView(context, attrs, defStyleAttr) {

    /**
     * Stored because buildAnimation animates it. The phone is only registered through
     * addAnimatableObject and is never kept.
     */
    private lateinit var document: AnimatableSimpleObject

    override fun setupViews(animationViewData: NFCAnimationViewData) {
        document = createSimpleObject(animationViewData)
        createVerticalPhone(animationViewData)
    }

    override fun buildAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        // The slide distance is 0.46 for cards and licences, 0.28 for a passport read at the inner
        // back middle and 0.38 for any other passport.
        val height = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> 0.46f
            else -> if (animationViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                0.28f
            } else {
                0.38f
            }
        }
        // The steps are a 50 ms pause, 2000 ms out to the height, 2000 ms back to 0 and a 1 ms
        // closing step, 4051 ms in all. The single-value ValueAnimators only fill time.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(50),
            document.moveVerticalTo(height).setDuration(2000),
            document.moveVerticalTo(0f).setDuration(2000),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun startAnimation() {
        super.startAnimation()
        setTitle(com.pelmelin.core.R.string.readid_carousel_move_around_title)
        setBodyText(com.pelmelin.core.R.string.readid_carousel_general_slide_up_down)
    }

    /**
     * Groups types exactly as buildAnimation and createVerticalPhone do. Changing a type in one
     * place without the others leaves the image, slide distance and phone offset out of step.
     */
    private fun createSimpleObject(animationViewData: NFCAnimationViewData): AnimatableSimpleObject {
        return when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2 -> createVerticalIdentityCard(animationViewData.uiResources)
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> createVerticalDrivingLicence(animationViewData.uiResources)
            else -> createVerticalPassport(animationViewData.uiResources, animationViewData.docNfcReadInstruction.location)
        }.also { addAnimatableObject(it) }
    }

    /**
     * Identity cards and driving licences share a 21% width and a -0.28 Y offset, differing only
     * in image.
     */
    private fun createVerticalIdentityCard(uiResources: UIResources): AnimatableSimpleObject = AnimatableSimpleObject(context).apply {
        init(uiResources)
        setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview_vertical)
        setInitialImageWidthPercentage(0.21f)
        setInitialTranslationYPercentage(-0.28f)
    }

    private fun createVerticalPassport(uiResources: UIResources, location: DocNFCLocation): AnimatableSimpleObject = AnimatableSimpleObject(context).apply {
        init(uiResources)
        // An open passport is 28% wide with a -0.1 Y offset. A closed passport is 20% wide with a
        // -0.18 Y offset.
        if (location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            setInitialFrontImageDrawable(PassportDrawables.passportOpenVerticalDrawable(context, uiResources))
            setInitialImageWidthPercentage(0.28f)
            setInitialTranslationYPercentage(-0.1f)
        } else {
            setInitialFrontImageDrawable(PassportDrawables.passportVerticalFrontDrawable(context, uiResources))
            setInitialImageWidthPercentage(0.2f)
            setInitialTranslationYPercentage(-0.18f)
        }
    }

    private fun createVerticalDrivingLicence(uiResources: UIResources): AnimatableSimpleObject = AnimatableSimpleObject(context).apply {
        init(uiResources)
        setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview_vertical)
        setInitialImageWidthPercentage(0.21f)
        setInitialTranslationYPercentage(-0.28f)
    }

    /**
     * setupViews ignores the return value; the phone takes part only through addAnimatableObject.
     */
    private fun createVerticalPhone(animationViewData: NFCAnimationViewData): AnimatableSimpleObject {
        return AnimatableSimpleObject(context).apply {
            init(animationViewData.uiResources)
            when (animationViewData.internalDocumentType) {
                InternalDocumentType.IDENTITY_CARD,
                InternalDocumentType.IDENTITY_CARD_TD1,
                InternalDocumentType.IDENTITY_CARD_TD2,
                InternalDocumentType.EU_DRIVING_LICENCE,
                InternalDocumentType.DRIVING_LICENCE -> {
                    setInitialTranslationXPercentage(0.02f)
                    setContentScaleFactor(1f)
                }
                else -> {
                    // Beside an open passport, the phone is shifted further (0.09 against 0.01 or
                    // 0.02) and given a content scale of 0.75. Every other case uses a scale of 1.
                    if (animationViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                        setInitialTranslationXPercentage(0.09f)
                        setContentScaleFactor(0.75f)
                    } else {
                        setInitialTranslationXPercentage(0.01f)
                        setContentScaleFactor(1f)
                    }
                }
            }
            // The image and the 20% width are the same for every document type.
            setInitialFrontImageResource(R.drawable.readid_svg_phone_front_vertical_sideview)
            setInitialImageWidthPercentage(0.2f)
        }.also { addAnimatableObject(it) }
    }
}
