/*
 * Builds an NFC reading instruction in which a phone moves onto a document, shows a read image and
 * then a check image. createAnimationViews must run first. It creates the document (an identity
 * card, driving licence or passport, chosen by internalDocumentType) and a phone whose touch point
 * depends on the device's antenna location, registers both with addAnimatableObject and picks the
 * bottom tip string. createAnimation then reads the lateinit document and phone fields and chains
 * pauses, the move and two image swaps into the given AnimatorSet. start shows the stored tip once
 * one has been chosen.
 */
package com.pelmelin.nfc.legacy.animations

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.annotation.StringRes

import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.nfc.R
import com.pelmelin.nfc.animations.PassportDrawables
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

import nl.galtatia.nfclocation.DocNFCLocation

class PhoneTapAnimation
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView(context, attrs, defStyleAttr) {

    // Both are set only in createAnimationViews; reading either one before that throws
    // UninitializedPropertyAccessException.
    private lateinit var document: AnimatableDocument
    private lateinit var phone: AnimatablePhone
    // 0 means no tip has been chosen yet; every branch in createAnimationViews replaces it with a
    // real string resource.
    @StringRes private var bottomTipResId: Int = 0

    // Offsets of the phone's touch point, depending on where the device's NFC antenna sits
    class LocationTouchPoint(
        private val location: DeviceNFCLocation
    ) : TouchPointLocation {
        /**
         * The values are fractions, picked per antenna location. FRONT_TOP_LEFT shares
         * BACK_TOP_RIGHT's value on both axes. Example: BACK_TOP_RIGHT gives (0.425, -0.3), and a
         * location listed in neither when gives (0, -0.075).
         */
        override fun getOffsetXPercentage(): Float =
                when (location) {
                    DeviceNFCLocation.BACK_TOP_LEFT -> 0.325f
                    DeviceNFCLocation.BACK_TOP_MIDDLE -> 0.375f
                    DeviceNFCLocation.BACK_TOP_RIGHT, DeviceNFCLocation.FRONT_TOP_LEFT -> 0.425f
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT -> 0.2f
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE -> 0.25f
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> 0.3f
                    DeviceNFCLocation.BACK_MIDDLE_LEFT -> -0.05f
                    DeviceNFCLocation.BACK_MIDDLE_RIGHT -> 0.05f
                    DeviceNFCLocation.BACK_BOTTOM_LEFT,
                    DeviceNFCLocation.BACK_BOTTOM_MIDDLE,
                    DeviceNFCLocation.BACK_BOTTOM_RIGHT -> -0.2f
                    else -> 0f
                }
        /**
         * Left-column locations give 0.25 and right-column ones give -0.3. Middle locations fall
         * to -0.075, so BACK_TOP_MIDDLE gives (0.375, -0.075).
         */
        override fun getOffsetYPercentage(): Float =
                when (location) {
                    DeviceNFCLocation.BACK_TOP_LEFT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
                    DeviceNFCLocation.BACK_MIDDLE_LEFT,
                    DeviceNFCLocation.BACK_BOTTOM_LEFT -> 0.25f
                    DeviceNFCLocation.BACK_TOP_RIGHT,
                    DeviceNFCLocation.FRONT_TOP_LEFT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT,
                    DeviceNFCLocation.BACK_MIDDLE_RIGHT,
                    DeviceNFCLocation.BACK_BOTTOM_RIGHT -> -0.3f
                    else -> -0.075f
                }
    }

    override fun start() {
        super.start()
        // The tip is skipped while the id is still 0, that is, when start runs before
        // createAnimationViews.
        if (bottomTipResId != 0) {
            setBottomTip(bottomTipResId)
        }
    }

    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        var waitAnimation: Animator
        var srcToDstAnimation: Animator
        var tapWaitAnimation: Animator
        var eTapAnimation: Animator

        // The move targets the same document instance that createAnimationViews registered, so
        // that call must come first.
        val animator = phone.moveWithTouchPointTo(document)

        // A single-value ValueAnimator changes nothing visible; it only takes up its slot in the
        // sequence, giving a 666 ms pause before the move.
        waitAnimation = ValueAnimator.ofInt(1).setDuration(666L)
        srcToDstAnimation = animator.setDuration(1333L)
        val timeToTap = 333L
        tapWaitAnimation = ValueAnimator.ofInt(1).setDuration(timeToTap)

        eTapAnimation = phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_read)
            .setDuration(2000L)

        // playSequentially starts each animator when the previous one ends: a 666 ms pause, the
        // 1333 ms move, a 333 ms pause, 2000 ms on the read image, 1333 ms on the check image and
        // a 1 ms tail, 5666 ms in all.
        instruction.playSequentially(
            waitAnimation,
            srcToDstAnimation,
            tapWaitAnimation,
            eTapAnimation,
            phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_check)
                .setDuration(1333L),
            ValueAnimator.ofInt(1).setDuration(1L)
        )
    }

    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        // The document is created before the phone, so it is registered first.
        document = createDocument(animationViewData)
        phone = createPhone(
            animationViewData.uiResources,
            animationViewData.deviceNFCLocation
        )

        val internalDocumentType = animationViewData.internalDocumentType
        // Passport-type documents, which are all types other than card or licence, get the
        // back-cover tip only when the read location is PASSPORT_INNER_BACK_MIDDLE.
        bottomTipResId = when (internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD -> com.pelmelin.core.R.string.readid_carousel_identity_card_keep
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> com.pelmelin.core.R.string.readid_carousel_driving_licence_keep
            else ->
                if (animationViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    com.pelmelin.core.R.string.readid_carousel_passport_keep_back_cover
                } else {
                    com.pelmelin.core.R.string.readid_carousel_passport_keep
                }
        }
    }

    private fun createDocument(nfcViewData: NFCAnimationViewData): AnimatableDocument {
        val docDetails = nfcViewData.internalDocumentType
        // Any type that is not one of the card or licence values, including values this when does
        // not list, is drawn as a passport.
        return when (docDetails) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD -> {
                createIdentityCard(nfcViewData)
            }
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> {
                createDrivingLicence(nfcViewData.uiResources)
            }
            else -> {
                createPassport(nfcViewData)
            }
        }.also {
            // The object is registered here, so callers of createDocument must not add it again.
            addAnimatableObject(it)
        }
    }

    private fun createIdentityCard(nfcViewData: NFCAnimationViewData): AnimatableIdentityCard {
        return AnimatableIdentityCard(context).apply {
            init(nfcViewData.uiResources, nfcViewData.internalDocumentType)
            setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview)
            setInitialBackImageResource(0)
            // The card and licence builders use the same width of 0.35, X shift of 0.07 and touch
            // point of (0, -0.1); only the drawable differs.
            initialImageWidthPercentage = 0.35f
            initialTranslationXPercentage = 0.07f
            initialTouchPointWidthPercentage = 0f
            setTouchPointLocation(0f, -0.1f)
        }
    }

    private fun createPassport(nfcViewData: NFCAnimationViewData): AnimatablePassport {
        val documentLocation = nfcViewData.docNfcReadInstruction.location
        val phoneLocation = nfcViewData.deviceNFCLocation
        val resources = nfcViewData.uiResources

        return AnimatablePassport(context).apply {
            init(nfcViewData.uiResources)

            // The inner back cover uses the open drawable, which is narrower at 0.5. Its touch
            // point sits low at y 0.325, whereas the closed front uses y -0.1.
            if (documentLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                initialImageWidthPercentage = 0.5f
                setInitialFrontImageDrawable(PassportDrawables.passportOpenDrawable(context, resources))
                setTouchPointLocation(0f, 0.325f)
            } else {
                initialImageWidthPercentage = 0.6f
                setInitialFrontImageDrawable(PassportDrawables.passportFrontDrawable(context, resources))
                // PASSPORT_FRONT_LOW moves the touch point left to x -0.15; other front locations
                // keep it at 0.
                val frondOffset = if (documentLocation == DocNFCLocation.PASSPORT_FRONT_LOW) -0.15f else 0.0f
                setTouchPointLocation(frondOffset, -0.1f)
            }
            setInitialBackImageResource(0)

            initialTouchPointWidthPercentage = 0f
            initialTranslationXPercentage = 0.07f

            // This runs after the default X shift of 0.07 and can raise it. Example:
            // PASSPORT_FRONT_LOW with BACK_ABOVE_MIDDLE gives 0.17, while PASSPORT_FRONT_LOW with
            // BACK_BOTTOM_LEFT keeps 0.07.
            if (documentLocation == DocNFCLocation.PASSPORT_FRONT_LOW) {
                when (phoneLocation) {
                    DeviceNFCLocation.BACK_TOP_LEFT,
                    DeviceNFCLocation.BACK_TOP_MIDDLE,
                    DeviceNFCLocation.BACK_TOP_RIGHT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT ->
                        initialTranslationXPercentage = 0.17f
                    else -> { }
                }
            }
        }
    }

    private fun createDrivingLicence(resources: UIResources): AnimatableDrivingLicence {
        return AnimatableDrivingLicence(context).apply {
            init(resources)
            setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview)
            setInitialBackImageResource(0)
            initialImageWidthPercentage = 0.35f
            initialTranslationXPercentage = 0.07f
            initialTouchPointWidthPercentage = 0f
            setTouchPointLocation(0f, -0.1f)
        }
    }

    private fun createPhone(
        resources: UIResources,
        location: DeviceNFCLocation
    ) =
        AnimatablePhone(context).apply {
            init(resources)
            setInitialFrontImageResource(R.drawable.readid_svg_phone_front_sideview)
            initialImageWidthPercentage = 0.6f
            // This X shift is the negative of the document's 0.07, so the two start on opposite
            // sides.
            initialTranslationXPercentage = -0.07f
            initialTranslationYPercentage = -0.2f
            initialTouchPointWidthPercentage = 0f
            // A fresh LocationTouchPoint is built for each phone, so the offsets follow the
            // deviceNFCLocation passed in.
            setTouchPointLocation(
                LocationTouchPoint(
                    location
                )
            )
        }.also {
            addAnimatableObject(it)
        }
}
