/*
 * Hosts one instruction carousel page: a title, a body text and a canvas of AnimatableObject
 * children that a subclass creates in setupViews and chains into an AnimatorSet in buildAnimation.
 * setAnimationViewData must run first, because it stores the view data, colours the texts and
 * background, and clears and refills the canvas. show starts the animation and makes the page
 * visible, and hide cancels it. startAnimation resets every canvas object, builds a fresh set and
 * starts it, and waits for a layout pass first when the view is not yet laid out. A canvas layout
 * listener passes the canvas size to each object.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.content.Context
import android.provider.Settings
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.core.view.isVisible
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.nfc.databinding.ViewInstructionCarouselItemBinding
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

/**
 * Base class for instruction carousel animations.
 *
 * Handles the visual presentation of animated carousel content, managing animation lifecycle,
 * layout configuration, and coordination of multiple animated objects.
 */
internal abstract class CarouselAnimationView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setAnimationViewData runs; while it is null, startAnimation does nothing.
     */
    private var viewModel: NFCAnimationViewData? = null
    private val binding: ViewInstructionCarouselItemBinding =
        ViewInstructionCarouselItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Holds the set from the latest startAnimation; it is replaced on every start and stopped
     * through cancelAnimations.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        // Starting invisible lets the first show call pass its INVISIBLE check and start the
        // animation.
        visibility = View.INVISIBLE
        binding.carouselInstructionCanvas.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            updateInstructionCanvasSize(
                v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom
            )
        }
    }

    /**
     * Only the canvas's new width and height are used; the old and new bounds passed in are
     * ignored.
     */
    private fun updateInstructionCanvasSize(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        binding.carouselInstructionCanvas.children
            .forEach { item ->
                if (item is AnimatableObject) {
                    item.setInstructionCanvasSize(view.width, view.height)
                }
            }
    }

    /**
     * Both paths below do the same work: cancel the previous set, reset each object, build a new
     * set through buildAnimation and start it. They differ only in whether this happens now or
     * after the next layout pass.
     */
    open fun startAnimation() {
        viewModel?.let { viewModel ->
            if (!isLaidOut || isLayoutRequested) {
                // Until layout has run, the canvas has no settled size, so the build is deferred
                // to a one-shot listener on this view.
                addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // v is this view, so the listener removes itself and runs once for each
                        // deferred start.
                        v.removeOnLayoutChangeListener(this)

                        cancelAnimations()

                        binding.carouselInstructionCanvas.children
                            .forEach { item ->
                                if (item is AnimatableObject) {
                                    item.reset()
                                }
                            }

                        val animatorSet = AnimatorSet()
                        this@CarouselAnimationView.animatorSet = animatorSet
                        buildAnimation(animatorSet, viewModel)

                        // Reads the system animator duration scale, returning -1 when the setting
                        // is absent. Example: a scale of 0 (animations off) skips start and leaves
                        // the objects in their reset state, while -1 or 1.0 start the set.
                        val animationScale = Settings.Global.getFloat(
                            context.contentResolver,
                            Settings.Global.ANIMATOR_DURATION_SCALE, -1f
                        )

                        if (animationScale == -1f || animationScale > 0f) {
                            // An empty set is not started, for example when buildAnimation adds no
                            // child animations.
                            if (animatorSet.childAnimations.isNotEmpty()) {
                                animatorSet.start()
                            }
                        }
                    }
                })
                return
            }

            cancelAnimations()

            binding.carouselInstructionCanvas.children
                .forEach { item ->
                    if (item is AnimatableObject) {
                        item.reset()
                    }
                }

            val animatorSet = AnimatorSet()
            // The set is kept so that hide, a later start and onMeasure can cancel it or check it.
            this.animatorSet = animatorSet
            buildAnimation(animatorSet, viewModel)

            val animationScale = Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE, -1f
            )

            if (animationScale == -1f || animationScale > 0f) {
                if (animatorSet.childAnimations.isNotEmpty()) {
                    animatorSet.start()
                }
            }
        }
    }

    /**
     * Must run before show. It replaces all canvas children, so the objects that setupViews
     * assigns become the only ones the next build animates.
     */
    internal fun setAnimationViewData(animationViewData: NFCAnimationViewData) {
        viewModel = animationViewData

        animationViewData.uiResources.let { uiResources ->
            binding.run {
                tvTitle.setTextColor(
                    uiResources.get(
                        tvTitle.context, UIResources.ReadIDColor.TITLE_COLOR
                    )
                )
                // The texts stay hidden until setTitle or setBodyText assigns them, which
                // subclasses do in startAnimation.
                tvTitle.isVisible = false

                tvBodyText.setTextColor(
                    uiResources.get(
                        tvBodyText.context, UIResources.ReadIDColor.TEXT_COLOR
                    )
                )
                tvBodyText.isVisible = false

                // Clearing the canvas before setupViews keeps objects from an earlier call off it.
                carouselInstructionCanvas.removeAllViews()
                setupViews(animationViewData)

                background.setBackgroundColor(
                    uiResources.get(
                        context, UIResources.ReadIDColor.ANIMATION_BACKGROUND_COLOR
                    )
                )
            }
        }
    }

    protected abstract fun setupViews(viewModel: NFCAnimationViewData)

    protected abstract fun buildAnimation(
        instruction: AnimatorSet,
        viewModel: NFCAnimationViewData
    )

    /**
     * Each object gets a generated id and starts hidden. The same instance is returned, so factory
     * functions can end with this call.
     */
    fun <T : AnimatableObject> addAnimatableObject(animatableObject: T): T {
        animatableObject.id = View.generateViewId()
        animatableObject.isVisible = false
        binding.carouselInstructionCanvas.addView(animatableObject)
        return animatableObject
    }

    fun setBodyText(@StringRes stringRes: Int) {
        // The string resource is parsed as HTML, so markup in it renders as styled text.
        binding.tvBodyText.text = Html.fromHtml(context.getString(stringRes), Html.FROM_HTML_MODE_LEGACY)
        binding.tvBodyText.isVisible = true
    }

    fun setTitle(@StringRes stringRes: Int) {
        binding.tvTitle.text = Html.fromHtml(context.getString(stringRes), Html.FROM_HTML_MODE_LEGACY)
        binding.tvTitle.isVisible = true
        // The accessibility description uses the raw resource string rather than the parsed HTML.
        binding.bodyScrollView.contentDescription = context.getString(stringRes)
    }

    /**
     * Only an INVISIBLE view starts, so calling show twice does not restart the animation; the
     * animation starts before the view becomes visible.
     */
    fun show() {
        if (visibility == View.INVISIBLE) {
            startAnimation()
            this.visibility = View.VISIBLE
        }
    }

    fun cancelAnimations() {
        // Listeners are removed first so that cancel does not notify the set's own listeners.
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()
    }

    /**
     * An already invisible view returns early; otherwise the animation is cancelled before the
     * view is hidden.
     */
    fun hide() {
        if (visibility == View.INVISIBLE) {
            return
        }

        cancelAnimations()
        this.visibility = View.INVISIBLE
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Records the size before measuring, to compare with the result afterwards.
        val wBefore = measuredWidth
        val hBefore = measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A started set is rebuilt through startAnimation only when the measured width and height
        // both differ from their earlier values.
        animatorSet?.let { set ->
            if (set.isStarted) {
                if (wBefore != measuredWidth && hBefore != measuredHeight) {
                    startAnimation()
                }
            }
        }
    }
}
