/*
 * Shows a side view of a phone moving onto a document until their touch points meet, then
 * switching the phone image to a reading state and then a check state, with text telling the user
 * to hold still. setupViews must run first: it builds and registers the document and then the
 * phone, and picks the body text that buildAnimation and startAnimation read. The document type
 * decides the document image and touch point; for passports, the chip location also decides them.
 * The phone's NFC location sets the phone's touch point through LocationTouchPoint.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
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
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfclocation.DocNFCLocation

@Suppress("unused")
internal class DocumentPhoneAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CarouselAnimationView(context, attrs, defStyleAttr) {

    /**
     * Body text chosen in setupViews. A value of 0 means no text has been chosen yet, and
     * startAnimation then leaves the body text unset.
     */
    private var keepTextResId: Int = 0

    /**
     * Both are lateinit and assigned in setupViews, so buildAnimation throws
     * UninitializedPropertyAccessException if it runs before setupViews.
     */
    private lateinit var phone: AnimatablePhone
    private lateinit var document: AnimatableDocument

    override fun setupViews(animationViewData: NFCAnimationViewData) {
        document = createDocument(animationViewData)
        phone = createPhone(animationViewData.uiResources, animationViewData.deviceNFCLocation)
        // Groups types the same way createDocument does, so the text matches the drawn document.
        // Only a passport read at the inner back middle gets the back-cover wording, and every
        // other type falls to the passport text.
        keepTextResId = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD, 
            InternalDocumentType.IDENTITY_CARD_TD1, 
            InternalDocumentType.IDENTITY_CARD_TD2 -> com.pelmelin.core.R.string.readid_carousel_identity_card_keep
            InternalDocumentType.EU_DRIVING_LICENCE, 
            InternalDocumentType.DRIVING_LICENCE -> com.pelmelin.core.R.string.readid_carousel_driving_licence_keep
            else -> if (animationViewData.docNfcReadInstruction.location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                com.pelmelin.core.R.string.readid_carousel_passport_keep_back_cover
            } else {
                com.pelmelin.core.R.string.readid_carousel_passport_keep
            }
        }
    }

    override fun buildAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        val moveToDocument = phone.moveWithTouchPointTo(document)
        // A single-value ValueAnimator changes nothing visible and only fills time; this one holds
        // the opening frame for 666 ms.
        val reading = ValueAnimator.ofInt(1).setDuration(666)
        val detectedDoc = ValueAnimator.ofInt(1).setDuration(1)
        // The steps run in turn: a 666 ms pause, a 1333 ms move, a 333 ms pause, 2000 ms on the
        // reading image, 1333 ms on the check image and a 1 ms closing step, 5666 ms in all.
        instruction.playSequentially(
            reading,
            moveToDocument.setDuration(1333),
            ValueAnimator.ofInt(1).setDuration(333),
            phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_read).setDuration(
                2000
            ),
            phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_check)
                .setDuration(1333),
            detectedDoc
        )
    }

    override fun startAnimation() {
        super.startAnimation()
        setTitle(com.pelmelin.core.R.string.readid_carousel_keep_title)
        // Skips setBodyText while no text has been chosen, so resource id 0 is never passed on.
        keepTextResId.takeIf { it != 0 }?.let { setBodyText(it) }
    }

    private fun createDocument(animationViewData: NFCAnimationViewData): AnimatableDocument {
        return when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2 -> createIdentityCard(animationViewData)
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> createDrivingLicence(animationViewData.uiResources)
            else -> createPassport(animationViewData)
        }.also { addAnimatableObject(it) }
    }

    /**
     * Identity cards and driving licences share a 35% width, a 0.07 X shift and a touch point of
     * (0, -0.1); only their images and init calls differ.
     */
    private fun createIdentityCard(animationViewData: NFCAnimationViewData): AnimatableIdentityCard = AnimatableIdentityCard(context).apply {
        init(animationViewData.uiResources, animationViewData.internalDocumentType)
        setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview)
        setInitialBackImageResource(0)
        setInitialImageWidthPercentage(0.35f)
        setInitialTranslationXPercentage(0.07f)
        setInitialTouchPointWidthPercentage(0f)
        setTouchPointLocation(0f, -0.1f)
    }

    private fun createPassport(animationViewData: NFCAnimationViewData): AnimatablePassport = AnimatablePassport(context).apply {
        val location = animationViewData.docNfcReadInstruction.location
        val nfcLocation = animationViewData.deviceNFCLocation
        val resources = animationViewData.uiResources
        init(animationViewData.uiResources)
        // An open passport is drawn at 50% width with its touch point low, at y 0.325. A closed
        // passport is 60% wide with its touch point at y -0.1, and x moves to -0.15 for a
        // front-low chip.
        if (location == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            setInitialImageWidthPercentage(0.5f)
            setInitialFrontImageDrawable(PassportDrawables.passportOpenDrawable(context, resources))
            setTouchPointLocation(0f, 0.325f)
        } else {
            setInitialImageWidthPercentage(0.6f)
            setInitialFrontImageDrawable(PassportDrawables.passportFrontDrawable(context, resources))
            setTouchPointLocation(if(location == DocNFCLocation.PASSPORT_FRONT_LOW) -0.15f else 0f, -0.1f)
        }
        setInitialBackImageResource(0)
        setInitialTouchPointWidthPercentage(0f)
        setInitialTranslationXPercentage(0.07f)

        // For a front-low chip and a phone NFC area at the top or above the middle of its back,
        // this call runs after the 0.07 above and sets 0.17 last. Every other phone location keeps
        // 0.07.
        if (location == DocNFCLocation.PASSPORT_FRONT_LOW) {
            when(nfcLocation) {
                DeviceNFCLocation.BACK_TOP_LEFT,
                DeviceNFCLocation.BACK_TOP_MIDDLE,
                DeviceNFCLocation.BACK_TOP_RIGHT,

                DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
                DeviceNFCLocation.BACK_ABOVE_MIDDLE,
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> {
                    setInitialTranslationXPercentage(0.17f)
                }
                else -> { }
            }
        }
    }

    /**
     * The phone's X shift of -0.07 mirrors the documents' 0.07, and its touch point follows the
     * device NFC location rather than a fixed point.
     */
    private fun createPhone(resources: UIResources, deviceNFCLocation: DeviceNFCLocation) = AnimatablePhone(context).apply {
        init(resources)
        setInitialFrontImageResource(R.drawable.readid_svg_phone_front_sideview)
        setInitialImageWidthPercentage(0.6f)
        setInitialTranslationXPercentage(-0.07f)
        setInitialTranslationYPercentage(-0.2f)
        setInitialTouchPointWidthPercentage(0f)
        setTouchPointLocation(LocationTouchPoint(deviceNFCLocation))
    }.also { addAnimatableObject(it) }

    private fun createDrivingLicence(resources: UIResources) = AnimatableDrivingLicence(context).apply {
        init(resources)
        setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview)
        setInitialBackImageResource(0)
        setInitialImageWidthPercentage(0.35f)
        setInitialTranslationXPercentage(0.07f)
        setInitialTouchPointWidthPercentage(0f)
        setTouchPointLocation(0f, -0.1f)
    }

    /**
     * X is 0.325 to 0.425 for the top row, 0.2 to 0.3 above the middle, ±0.05 in the middle and
     * -0.2 at the bottom. Y is 0.25 for each back left position, -0.3 for each back right one and
     * for FRONT_TOP_LEFT, and -0.075 otherwise. For example, BACK_TOP_MIDDLE gives (0.375,
     * -0.075), and an unlisted location gives (0, -0.075).
     */
    private class LocationTouchPoint(val location: DeviceNFCLocation) : TouchPointLocation {

        override fun getOffsetXPercentage(): Float {
            return when (location) {
                DeviceNFCLocation.BACK_TOP_LEFT -> 0.325f
                DeviceNFCLocation.BACK_TOP_MIDDLE -> 0.375f
                DeviceNFCLocation.BACK_TOP_RIGHT -> 0.425f
                DeviceNFCLocation.FRONT_TOP_LEFT -> 0.425f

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
        }

        override fun getOffsetYPercentage(): Float {
            return when (location) {
                DeviceNFCLocation.BACK_TOP_LEFT -> 0.25f
                DeviceNFCLocation.BACK_TOP_RIGHT -> -0.3f
                DeviceNFCLocation.FRONT_TOP_LEFT -> -0.3f

                DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT -> 0.25f
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> -0.3f

                DeviceNFCLocation.BACK_MIDDLE_LEFT -> 0.25f
                DeviceNFCLocation.BACK_MIDDLE_RIGHT -> -0.3f

                DeviceNFCLocation.BACK_BOTTOM_LEFT -> 0.25f
                DeviceNFCLocation.BACK_BOTTOM_RIGHT -> -0.3f

                else -> -0.075f
            }
        }
    }
}
