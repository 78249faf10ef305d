/*
 * Builds the scan instruction animation for reading a document's visual zone, showing a document
 * and a phone. createAnimationViews must run first: it creates both animatable objects, registers
 * them with the base view and sets the texts. createAnimation then chains their animators into one
 * sequence. That sequence moves or opens the document according to the page type, brings the phone
 * over it, zooms the document and swaps the phone image.
 */
package com.pelmelin.mrz.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.mrz.viewmodels.VIZAnimationViewData

internal class InstructionViewVIZ @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InstructionView<VIZAnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Both fields are set only in createAnimationViews. Calling createAnimation first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var document: AnimatableDocument
    private lateinit var phone: AnimatablePhone

    private fun playPageAnimations(
        pageType: PageType,
        document: AnimatableDocument,
        leftAnimations: AnimatorSet,
        rightAnimations: AnimatorSet
    ) {
        // Front pages only move the document. Back pages flip it in the right set, then move it in
        // the left set. For a passport data page front, the left set stays empty.
        when (pageType) {
            PageType.IDENTITY_CARD_TD1_FRONT, PageType.IDENTITY_CARD_TD2_FRONT, PageType.IDENTITY_CARD_FRONT, PageType.CNIS_FRONT, PageType.EU_DRIVING_LICENCE_FRONT, PageType.DRIVING_LICENCE_FRONT ->
                leftAnimations.play(document.moveWithTouchPointToCanvasCenter())

            PageType.IDENTITY_CARD_TD1_BACK, PageType.IDENTITY_CARD_TD2_BACK, PageType.IDENTITY_CARD_BACK, PageType.CNIS_BACK, PageType.DRIVING_LICENCE_BACK -> {
                rightAnimations.play(document.flipHorizontal(false))
                leftAnimations.play(document.moveWithTouchPointToCanvasCenter())
            }

            else -> {
                /* For a passport the rightAnimations should be the open animation; for the back of the data page
                * the left animations should be the moveWithTouchPointToCanvasCenter animation. */
                if (document is AnimatableOpenablePassport) {
                    rightAnimations.play(document.open())
                }
                if (pageType == PageType.PASSPORT_DATA_PAGE_BACK) leftAnimations.play(document.moveWithTouchPointToCanvasCenter())
            }
        }
    }

    override fun createAnimationViews(animationViewData: VIZAnimationViewData) {
        val internalDocumentType = animationViewData.internalDocumentType
        val pageType = animationViewData.pageType
        val uiResources = animationViewData.uiResources
        document = createDocument(internalDocumentType, pageType, uiResources)
        phone = createPhone(uiResources)
        setTitle(R.string.readid_scan_document)
        setTopTip(animationViewData.getTextId())
    }

    /**
     * A fresh pair of AnimatorSets is built on each call, so repeated calls do not stack animators
     * from earlier runs.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: VIZAnimationViewData) {
        val pageType = animationViewData.pageType
        val leftAnimations = AnimatorSet()
        val rightAnimations = AnimatorSet()
        playPageAnimations(pageType, document, leftAnimations, rightAnimations)
        // The zoom animator is created before the sequence starts but plays only after the phone
        // has moved.
        val zoomAnimation = document.zoom(0.65f)
        val phoneImages = animationViewData.getPhoneImages()
        val newPhoneFrontImgResource = phoneImages.first
        val newPhoneBackImgResource = phoneImages.second
        // Setting a duration on an AnimatorSet applies it to each child animation, so the flip or
        // open runs for 1200 ms and the move for 800 ms. The listed durations add up to 6401 ms.
        // The first phone image is shown before the phone moves, and the second after the zoom.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(400),
            rightAnimations.setDuration(1200),
            leftAnimations.setDuration(800),
            ValueAnimator.ofInt(1).setDuration(200),
            phone.replaceFrontImageResource(newPhoneFrontImgResource).setDuration(200),
            phone.moveWithTouchPointToCanvasCenter().setDuration(800),
            zoomAnimation.setDuration(800),
            phone.replaceFrontImageResource(newPhoneBackImgResource).setDuration(2000),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    /**
     * Every created object, phone included, gets the same factor, so changing
     * DEBUG_TOUCH_POINT_FACTOR affects all of them at once.
     */
    private fun setDebugTouchPoint(animatableObject: AnimatableObject) {
        animatableObject.touchPointScaleFactor = DEBUG_TOUCH_POINT_FACTOR
    }

    /**
     * The card is not registered here; createDocument adds it to the view.
     */
    private fun createIdentityCard(
        uiResources: UIResources, type: InternalDocumentType
    ): AnimatableIdentityCard {
        val identityCard = AnimatableIdentityCard(context)
        identityCard.init(uiResources, type)
        setDebugTouchPoint(identityCard)
        identityCard.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_CENTER)
        return identityCard
    }

    private fun createDocument(
        internalDocumentType: InternalDocumentType,
        pageType: PageType,
        uiResources: UIResources
    ): AnimatableDocument {
        
        // Any document type that is not an identity card or driving licence becomes a passport.
        // The result is registered once, after the branch, whichever type was built.
        val document = when (internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD, InternalDocumentType.CNIS -> createIdentityCard(uiResources, internalDocumentType)

            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE ->
                createDrivingLicence(uiResources, internalDocumentType)

            else -> {
                createPassport(uiResources, pageType)
            }
        }
        addAnimatableObject(document)
        return document
    }

    private fun createPassport(uiResources: UIResources, pageType: PageType): AnimatableOpenablePassport {
        val passport = AnimatableOpenablePassport(context).apply {
            init(uiResources)
            setDebugTouchPoint(this)

            // Only PASSPORT_DATA_PAGE_FRONT opens to the front data page, centred. Every other
            // page type opens to the back data page, with the touch point on the right page and
            // top alignment.
            if (pageType == PageType.PASSPORT_DATA_PAGE_FRONT) {
                setPageToOpen(AnimatableOpenablePassport.Page.DATA_PAGE_FRONT)
                setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
            } else {
                setPageToOpen(AnimatableOpenablePassport.Page.DATA_PAGE_BACK)
                setTouchPointOnRightPage(true, true)
                setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_CENTER)
            }

            // Rotation and content scale are applied the same way for both data pages.
            initialRotation = -90f
            contentScaleFactor = 0.8f
        }
        return passport
    }

    private fun createDrivingLicence(
        uiResources: UIResources, type: InternalDocumentType,
    ): AnimatableDrivingLicence {
        val drivingLicence = AnimatableDrivingLicence(context)
        drivingLicence.init(uiResources, type)
        setDebugTouchPoint(drivingLicence)
        drivingLicence.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_CENTER)
        return drivingLicence
    }

    /**
     * The phone starts with the gray camera front image, rotated -90 degrees, shifted down by 0.1
     * of the height and bottom-aligned. Unlike the document, it registers itself here.
     */
    private fun createPhone(uiResources: UIResources): AnimatablePhone {
        val phone = AnimatablePhone(context)
        phone.init(uiResources)
        setDebugTouchPoint(phone)
        phone.setInitialFrontImageResource(com.pelmelin.mrz.R.drawable.readid_svg_phone_camera_gray_front)
        phone.initialRotation = -90f
        phone.initialTranslationYPercentage = 0.1f
        phone.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_CENTER)
        addAnimatableObject(phone)
        return phone
    }

    companion object {
        const val DEBUG_TOUCH_POINT_FACTOR = 0f
    }
}
