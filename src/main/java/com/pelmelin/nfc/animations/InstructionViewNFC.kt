/*
 * Builds the NFC chip-reading instruction from NFCAnimationViewData: it either picks an
 * instruction video or creates an animated document and phone, then chains their animators into
 * one sequence. createAnimationViews runs first and stores the document and phone in fields.
 * createAnimation reads those fields and returns without adding anything when either is null. The
 * device NFC location, the document NFC location and the document type together decide which
 * document class is used, whether the phone is flipped, scaled or rotated, and which flips and
 * moves the sequence plays.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject.CanvasAlignment
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.utils.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfclocation.DocNFCLocation
import nl.galtatia.nfclocation.DocNfcReadInstruction

class InstructionViewNFC : InstructionView<NFCAnimationViewData> {

    /**
     * Assigned by createAnimationViews on the animation path and read by createAnimation; the
     * video path leaves both unassigned.
     */
    private var phone: AnimatablePhoneNFC? = null
    private var document: AnimatableDocument? = null

    /**
     * Document touch point: X is never shifted, and only PASSPORT_FRONT_LOW moves it down by 0.2.
     * Every document type uses this class, so every other location gets no offset.
     */
    private class LocationTouchPoint(private val location: DocNFCLocation?) : TouchPointLocation {
        override fun getOffsetXPercentage(): Float {
            return 0f
        }

        override fun getOffsetYPercentage(): Float {
            return if (location == DocNFCLocation.PASSPORT_FRONT_LOW) 0.2f else 0f
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun createTouchPointLocation(location: DocNFCLocation?): TouchPointLocation {
        return LocationTouchPoint(location)
    }

    /**
     * Sets the texts, then either selects a video and returns early or creates the document before
     * the phone; each is registered with addAnimatableObject as it is built.
     */
    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        val documentType = animationViewData.internalDocumentType
        val uiResources = animationViewData.uiResources
        val deviceNFCLocation = animationViewData.deviceNFCLocation
        val docNfcReadInstruction = animationViewData.docNfcReadInstruction
        setTitle(R.string.readid_read_chip)
        setTopTip(R.string.readid_touch_to_read)

        setSecondaryInstructions(uiResources)

        // Use video reading instruction for the passport when enabled, and the location is mapped to a video
        if (animationViewData.useVideoAnimations && documentType == InternalDocumentType.PASSPORT) {
            // Only these three device locations have a video; any other location leaves this null
            // and falls through to the animation, even for a passport.
            val instructionVideoId: Int? = when (deviceNFCLocation) {
                DeviceNFCLocation.BACK_ABOVE_MIDDLE -> com.pelmelin.nfc.R.raw.location5
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> com.pelmelin.nfc.R.raw.location6
                DeviceNFCLocation.BACK_MIDDLE -> com.pelmelin.nfc.R.raw.location8
                else -> null
            }

            instructionVideoId?.let {
                setVideoId(instructionVideoId)
                return
            }
        }

        // For all others, use an animation
        document = createDocument(documentType, uiResources, docNfcReadInstruction.location)
        phone = createPhone(uiResources, deviceNFCLocation, docNfcReadInstruction)
    }

    /**
     * Builds the whole sequence into instruction. The two locations select one of four cases:
     * inner back page with the phone flipped (open the passport, flip the phone), other location
     * with FRONT_TOP_LEFT (phone goes behind, a passport flips horizontally), inner back page with
     * FRONT_TOP_LEFT (phone goes behind only), and all the rest (flip the phone). Sets not filled
     * by the chosen case hold no animators.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        val phone = this.phone ?: return
        val document = this.document ?: return
        val documentType = animationViewData.internalDocumentType
        val docNFCLocation = animationViewData.docNfcReadInstruction.location
        val deviceNFCLocation = animationViewData.deviceNFCLocation

        // Blinks both touch points at once; it is used later in the sequence unless the initial
        // blink already ran.
        val resetPositionAnimation = AnimatorSet().apply {
            playTogether(phone.blinkTouchPoint(), document.blinkTouchPoint())
        }

        val blinkInitialLocation: AnimatorSet
        var blinkInitialLocationDidAlreadyExecute = false
        // FRONT_TOP_LEFT without the inner back page blinks before any rotation, and the flag
        // swaps the later blink for an empty set.
        if (deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT && docNFCLocation != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            // Blink the touch points at their initial positions first
            blinkInitialLocation = AnimatorSet().apply {
                playTogether(phone.blinkTouchPoint(), document.blinkTouchPoint())
                duration = 600
            }
            blinkInitialLocationDidAlreadyExecute = true
        } else {
            blinkInitialLocation = AnimatorSet()
        }

        val rotateDocument = AnimatorSet()
        val rotatePhone = AnimatorSet()

        val moveToTouchPoint = AnimatorSet()
        // All other documents move toward each other's touch point; createPassport returns an
        // AnimatableOpenablePassport only for PASSPORT_INNER_BACK_MIDDLE.
        if (document !is AnimatableOpenablePassport) {
            moveToTouchPoint.playTogether(
                phone.moveWithTouchPointTo(document, true),
                document.moveWithTouchPointTo(phone, true)
            )
        }

        if (docNFCLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE && deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            // Open the passport at the inner back page and flip the phone
            if (document is AnimatableOpenablePassport) {
                rotateDocument.play(document.flipDocumentAndOpenBackCover())
            }
            rotatePhone.play(phone.flipLongAxis(false).setDuration(800))
        } else if (docNFCLocation != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE && deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
            // Elevation -1 draws the phone below the document; only a passport is flipped, and
            // other document types keep their side.
            phone.setElevation(-1f)
            if (documentType == InternalDocumentType.PASSPORT) {
                rotateDocument.play(document.flipHorizontal(true).setDuration(400))
            }
        } else if (docNFCLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            // FRONT_TOP_LEFT over the inner back page: nothing rotates, and the phone only goes
            // below the document.
            phone.setElevation(-1f)
        } else {
            // Any other device location over any other document location: the phone flips around
            // its long axis for 800 ms.
            rotatePhone.play(phone.flipLongAxis(true).setDuration(800))
        }

        // For the openable passport the move targets the canvas centre instead of each other's
        // touch point. The set is still empty here for that passport, so only the centre moves
        // run.
        if (document is AnimatableOpenablePassport) {
            moveToTouchPoint.playTogether(
                phone.moveWithTouchPointToCanvasCenter(),
                document.moveWithTouchPointToCanvasCenter()
            )
        }

        // Order and timings: 400 ms wait, optional 600 ms blink, document rotation, 600 ms blink
        // unless already done, phone rotation, 600 ms move, 600 ms bar reveal, 100 ms pause and
        // 2000 ms checkmark. In the last case above, the durations set here add up to 400 + 600 +
        // 800 + 600 + 600 + 100 + 2000 = 5100 ms.
        instruction.playSequentially(
            // Initial waiting delay
            ValueAnimator.ofInt(1).setDuration(400),

            // Initial location of the device
            blinkInitialLocation,
            rotateDocument,
            // Blink the touch points unless that was already done
            if (blinkInitialLocationDidAlreadyExecute) AnimatorSet() else resetPositionAnimation
                .setDuration(600),
            rotatePhone,
            moveToTouchPoint.setDuration(600),

            // Reveal loading indicator
            phone.createRevealAnimator().setDuration(600),

            // Short delay for loading indicator
            ValueAnimator.ofInt(1).setDuration(100),

            // Show checkmark to simulate success
            phone.createCheckmarkAnimation().setDuration(2000)
        )
    }

    /**
     * Shows the secondary text view in the configured text colour only when the string resource is
     * non-empty; otherwise its visibility is left unchanged.
     */
    private fun setSecondaryInstructions(uiResources: UIResources) {
        val secondaryText: String =
            context.getString(R.string.readid_nfc_animation_secondary_instructions)
        if (secondaryText.isNotEmpty()) {
            binding.tvNfcSecondaryInstructions.visibility = View.VISIBLE
            binding.tvNfcSecondaryInstructions.setTextColor(
                uiResources.get(
                    context,
                    UIResources.ReadIDColor.TEXT_COLOR
                )
            )
        }
    }

    /**
     * Creates and registers the phone. setFlipped only records a flag that the phone's reset
     * applies. The perpendicular case runs after the default alignment, so BOTTOM_CENTER replaces
     * BOTTOM_RIGHT.
     */
    private fun createPhone(
        uiResources: UIResources,
        deviceNFCLocation: DeviceNFCLocation,
        docNFCReadInstruction: DocNfcReadInstruction,
        canvasAlignment: CanvasAlignment = CanvasAlignment.BOTTOM_RIGHT,
    ): AnimatablePhoneNFC {
        val phone = AnimatablePhoneNFC(context)
        phone.init(uiResources)
        phone.setCanvasAlignment(canvasAlignment)
        val docNFCLocation = docNFCReadInstruction.location

        if (docNFCLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            // Scales the phone to 80%, the same factor createPassport gives the opened passport.
            phone.setContentScaleFactor(0.8f)
        }

        if (deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            // Show the back of the phone
            phone.setFlipped()
        }

        phone.setNfcLocation(deviceNFCLocation)

        // A perpendicular reading turns the phone 90° and aligns it to the bottom centre.
        if (docNFCReadInstruction.isPerpendicular) {
            phone.setCanvasAlignment(CanvasAlignment.BOTTOM_CENTER)
            phone.setInitialRotation(90f)
        }

        addAnimatableObject(phone)
        return phone
    }

    private fun createDocument(
        documentType: InternalDocumentType,
        uiResources: UIResources,
        location: DocNFCLocation?
    ): AnimatableDocument {
        // Driving licence and identity card types get their own classes; every other type becomes
        // a passport.
        val document: AnimatableDocument = when (documentType) {
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE ->
                createDrivingLicence(uiResources, location, documentType)

            InternalDocumentType.IDENTITY_CARD, InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 ->
                createIdentityCard(uiResources, location, documentType)

            else ->
                createPassport(uiResources, location)
        }
        addAnimatableObject(document)
        return document
    }

    private fun createPassport(
        uiResources: UIResources,
        location: DocNFCLocation?
    ): AnimatablePassport {
        val passport: AnimatablePassport
        // Only PASSPORT_INNER_BACK_MIDDLE yields the openable passport, with an empty left page
        // and a custom right page built from readid_svg_passport_barcode_page_contents, where its
        // touch point sits. Every other location, null included, gets the closed passport.
        when (location) {
            DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE -> {
                passport = AnimatableOpenablePassport(context)
                passport.init(uiResources)
                passport.setTouchPointLocation(createTouchPointLocation(location))
                passport.setCanvasAlignment(CanvasAlignment.TOP_LEFT)
                passport.setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(passport.context, uiResources))
                passport.setInitialDataPageRightImageDrawable(getPassportInnerCustomPageDrawable(
                    passport.context,
                    uiResources,
                    com.pelmelin.nfc.R.drawable.readid_svg_passport_barcode_page_contents
                ))
                passport.setTouchPointOnRightPage(true)
                passport.setContentScaleFactor(0.8f)
            }
            else -> {
                passport = AnimatablePassport(context)
                passport.init(uiResources)
                passport.setTouchPointLocation(createTouchPointLocation(location))
                passport.setCanvasAlignment(CanvasAlignment.TOP_LEFT)
            }
        }

        return passport
    }

    /**
     * Differs from createIdentityCard only in the class built; both pass the document type to init
     * and align to TOP_LEFT like the passport.
     */
    private fun createDrivingLicence(
        uiResources: UIResources,
        location: DocNFCLocation?,
        documentType: InternalDocumentType
    ): AnimatableDrivingLicence {
        val drivingLicence = AnimatableDrivingLicence(context)
        drivingLicence.init(uiResources, documentType)
        drivingLicence.setTouchPointLocation(createTouchPointLocation(location))
        drivingLicence.setCanvasAlignment(CanvasAlignment.TOP_LEFT)
        return drivingLicence
    }

    private fun createIdentityCard(
        uiResources: UIResources,
        location: DocNFCLocation?,
        documentType: InternalDocumentType
    ): AnimatableIdentityCard {
        val identityCard = AnimatableIdentityCard(context)
        identityCard.init(uiResources, documentType)
        identityCard.setTouchPointLocation(createTouchPointLocation(location))
        identityCard.setCanvasAlignment(CanvasAlignment.TOP_LEFT)
        return identityCard
    }
}
