/*
 * Builds an instruction in which a document slides up and back down next to a vertical phone image
 * that never moves. createAnimationViews must run first. It creates the document, whose look
 * depends on internalDocumentType and, for passports, the read location. It stores the document in
 * the lateinit field and registers both the document and the phone object. createAnimation then
 * moves only the stored document, up to a height that depends on the type and back to 0. start
 * shows the same slide up and down tip for every document type.
 */
package com.pelmelin.nfc.legacy.animations

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import com.pelmelin.core.animations.AnimatableSimpleObject
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.nfc.R
import com.pelmelin.nfc.animations.PassportDrawables
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

import nl.galtatia.nfclocation.DocNFCLocation

class SlideUpDownAnimation
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView(context, attrs, defStyleAttr) {

    // This is set in createAnimationViews and must exist before createAnimation reads it.
    private lateinit var document: AnimatableSimpleObject

    override fun start() {
        super.start()
        setBottomTip(com.pelmelin.core.R.string.readid_carousel_general_slide_up_down)
    }

    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        var waitAnimation: Animator
        var upAnimation: Animator
        var downAnimation: Animator

        // Target heights: 0.46 for cards and licences, 0.28 for an open passport read at
        // PASSPORT_INNER_BACK_MIDDLE, and 0.38 for any other passport location.
        val objectY = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> 0.46f
            else -> {
                if (animationViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    0.28f
                } else {
                    0.38f
                }
            }
        }

        // The steps are a 50 ms pause, 2000 ms up, 2000 ms down and a 1 ms tail, 4051 ms in all.
        waitAnimation = ValueAnimator.ofInt(1).setDuration(50)
        upAnimation = document.moveVerticalTo(objectY).setDuration(2000L)
        // The slide ends at 0, so it finishes where it started.
        downAnimation = document.moveVerticalTo(0f).setDuration(2000L)

        instruction.playSequentially(
            waitAnimation,
            upAnimation,
            downAnimation,
            ValueAnimator.ofInt(1).setDuration(1L)
        )
    }

    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        document = createDocument(animationViewData)
        // The phone object is only registered and not kept in a field, because createAnimation
        // never moves it.
        createFrontObject(animationViewData)
    }

    private fun createDocument(nfcViewData: NFCAnimationViewData): AnimatableSimpleObject {
        val docDetails = nfcViewData.internalDocumentType
        return when (docDetails) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD -> {
                createIdentityCard(nfcViewData.uiResources)
            }
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> {
                createDrivingLicence(nfcViewData.uiResources)
            }
            else -> {
                // Every type that is not a card or licence is treated as a passport and also needs
                // the read location.
                createPassport(nfcViewData.uiResources, nfcViewData.docNfcReadInstruction.location)
            }
        }.also {
            addAnimatableObject(it)
        }
    }

    // X shift and scale follow the same three cases as objectY. For example, the open passport
    // gets 0.09 and 0.75; other passports get 0.01 and 1.
    private fun createFrontObject(nfcViewData: NFCAnimationViewData) = AnimatableSimpleObject(context).apply {
        init(nfcViewData.uiResources)
        when (nfcViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE ->
                {
                    initialTranslationXPercentage = 0.02f
                    contentScaleFactor = 1f
                }
            else ->
                if (nfcViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    initialTranslationXPercentage = 0.09f
                    contentScaleFactor = 0.75f
                } else {
                    initialTranslationXPercentage = 0.01f
                    contentScaleFactor = 1f
                }
        }
        // These two lines run after the when, so every case shares the same drawable and width.
        setInitialFrontImageResource(R.drawable.readid_svg_phone_front_vertical_sideview)
        initialImageWidthPercentage = 0.2f
    }.also {
        addAnimatableObject(it)
    }

    private fun createPassport(resources: UIResources, location: DocNFCLocation) =
        AnimatableSimpleObject(context).apply {
            init(resources)
            // The open passport is wider (0.28) and sits higher (Y -0.1) than the closed front at
            // width 0.2 and Y -0.18.
            if (location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                setInitialFrontImageDrawable(PassportDrawables.passportOpenVerticalDrawable(context, resources))
                initialImageWidthPercentage = 0.28f
                initialTranslationYPercentage = -0.1f
            } else {
                setInitialFrontImageDrawable(PassportDrawables.passportVerticalFrontDrawable(context, resources))
                initialImageWidthPercentage = 0.2f
                initialTranslationYPercentage = -0.18f
            }
        }

    private fun createIdentityCard(resources: UIResources) = AnimatableSimpleObject(context).apply {
        init(resources)
        setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview_vertical)
        initialImageWidthPercentage = 0.21f
        initialTranslationYPercentage = -0.28f
    }

    // This matches createIdentityCard except for the drawable.
    private fun createDrivingLicence(resources: UIResources) = AnimatableSimpleObject(context).apply {
        init(resources)
        setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview_vertical)
        initialImageWidthPercentage = 0.21f
        initialTranslationYPercentage = -0.28f
    }
}
