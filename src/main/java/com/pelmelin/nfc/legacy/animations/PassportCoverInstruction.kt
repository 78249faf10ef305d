/*
 * Builds a passport-cover instruction with two objects, a bare passport and a passport in an
 * openable cover. The cover opens, its right page is swapped, and it then closes and slides left
 * while the passport slides right. createAnimationViews must run before createAnimation, because
 * createAnimation reads both lateinit fields and Kotlin throws if either is still unset. The
 * listeners move the passport's elevation between 0 and 1 so that each run starts from the same
 * state.
 */
package com.pelmelin.nfc.legacy.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportFrontDrawable
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

class PassportCoverInstruction(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView(context, attrs, defStyleAttr) {

    private lateinit var passport: AnimatablePassport
    private lateinit var cover: AnimatableOpenablePassport


    /**
     * The cover starts offset by -0.32 of the translation percentage and shows the passport front
     * image on its right data page. It keeps that image until the open animation ends and swaps it
     * in the listener below.
     */
    private fun createCover(resources: UIResources): AnimatableOpenablePassport {
        val openablePassport = AnimatableOpenablePassport(this.context)
        openablePassport.init(resources)
        openablePassport.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
        openablePassport.setInitialFrontImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover)
        openablePassport.setInitialDataPageLeftImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage)
        openablePassport.setInitialDataPageRightImageDrawable(getPassportFrontDrawable(openablePassport.context, resources))
        openablePassport.setInitialBackImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover, true)
        openablePassport.setInitialTranslationXPercentage(-0.32f)
        openablePassport.setContentScaleFactor(0.8f)
        openablePassport.setTouchPointScaleFactor(0f)
        this.addAnimatableObject(openablePassport)

        return openablePassport
    }

    private fun createPassport(resources: UIResources): AnimatablePassport {
        val animatablePassport = AnimatablePassport(this.context)
        animatablePassport.init(resources)
        animatablePassport.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
        animatablePassport.setContentScaleFactor(0.8f)
        animatablePassport.setTouchPointScaleFactor(0f)
        this.addAnimatableObject(animatablePassport)

        return animatablePassport
    }

    override fun start() {
        super.start()
        this.setBottomTip(R.string.readid_carousel_general_remove_document_covers)
    }

    /**
     * Full run is 500 ms pause, 1500 ms open, 1500 ms close-and-move and 500 ms pause, so 4000 ms
     * in sequence. Setting a duration on the AnimatorSet overrides the durations of all its
     * children, so close and both horizontal moves each take the same 1500 ms.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        // Open covers
        val openCoverAnimation = this.cover.open()
        openCoverAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The page-swap animator is started directly rather than added to instruction, so
                // it runs alongside the close-and-move step. Raising the passport's elevation from
                // 0 to 1 happens exactly when the cover finishes opening.
                cover.replaceDataPageRightImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage).start()
                passport.setElevation(1f)
            }
        })

        // Close the cover and move the documents horizontally
        val moveDocumentsAnimation = AnimatorSet()
        // The cover moves to -0.2 and the passport to 0.2 while the cover closes, so the two
        // objects separate symmetrically.
        moveDocumentsAnimation.playTogether(
            cover.close(),
            this.cover.moveHorizontalTo(-0.2f),
            this.passport.moveHorizontalTo(0.2f),
        )

        // Reset the passport elevation whenever the animation starts
        instruction.addListener(object : AnimatorListenerAdapter() {
            // Without this reset, a replay of instruction would begin with the passport still at
            // elevation 1 from the previous run's open listener.
            override fun onAnimationStart(animation: Animator) {
                passport.setElevation(0f)
            }
        })

        // Pipeline order
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(500),
            openCoverAnimation.setDuration(1500),
            moveDocumentsAnimation.setDuration(1500),
            ValueAnimator.ofInt(1).setDuration(500),
        )
    }

    /**
     * The passport is created and added before the cover, so it is the first object in this view's
     * animatable list.
     */
    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        this.passport = this.createPassport(animationViewData.uiResources)
        this.cover = this.createCover(animationViewData.uiResources)
    }
}
