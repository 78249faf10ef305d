/*
 * Hosts a step-by-step instruction animation made of a top tip, a canvas of animatable objects and
 * a bottom tip, all inflated from a binding. A subclass fills the canvas in createAnimationViews
 * when setAnimationViewData is called. It then builds a fresh AnimatorSet in createAnimation each
 * time start runs. Before each run, start cancels the previous set and resets every
 * AnimatableObject, and it waits for the next layout if the view has no final size yet. The view
 * listens to its own set and forwards its natural end to the OnCompletionListener, while stop
 * detaches that listener first.
 */
package com.pelmelin.core.legacy.animations

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.provider.Settings
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.view.children
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.databinding.ReadidLegacyViewInstructionBinding
import com.pelmelin.core.viewmodels.AnimationViewData

@Keep
abstract class InstructionView<T : AnimationViewData> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {

    @Keep
    interface OnCompletionListener {
        fun onCompletion()
    }

    private val binding = ReadidLegacyViewInstructionBinding.inflate(LayoutInflater.from(context),
    this)

    /**
     * The set built by the latest start; it stays null until start has run with data, and stop and
     * onMeasure act on whichever set is stored here.
     */
    private var instruction: AnimatorSet? = null

    /**
     * Null until setAnimationViewData is called, and while it is null start does nothing at all.
     */
    private var animationViewData: T? = null

    private var onCompletionListener: OnCompletionListener? = null

    init {
        orientation = VERTICAL
    }

    open fun start() {
        animationViewData?.let { animationViewData ->
            if (!isLaidOut || isLayoutRequested) {
                // Sizes are not final yet, so the set is built on the next layout pass, when the
                // objects can use the real canvas size; the listener removes itself so this
                // happens once per start.
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        // The previous set is detached and cancelled before being replaced, so an
                        // earlier run cannot report completion.
                        stop()
                        binding.instructionCanvas.children.forEach { view ->
                            if (view is AnimatableObject) {
                                // Resetting returns each object to its starting state so the new
                                // set does not begin from where an old run stopped.
                                view.reset()
                            }
                        }
                        AnimatorSet().also {
                            // The qualified this is needed because a bare this here would be the
                            // OnLayoutChangeListener, not the view.
                            it.addListener(this@InstructionView)
                            instruction = it
                            createAnimation(it, animationViewData)

                            // ignore setting instruction's animation if system animations are
                            // setting to be off
                            val scale = Settings.Global.getFloat(
                                context.contentResolver,
                                Settings.Global.ANIMATOR_DURATION_SCALE,
                                -1f /* Not set */
                            )
                            // A scale of 0 means animations are disabled; only start when
                            // there is something to animate.
                            val isAnimationEnabled = scale == -1f || scale > 0f
                            // Example: a scale of 0.5 starts the set, 0 leaves it unstarted, and
                            // an absent setting returns -1 and starts it.
                            if (isAnimationEnabled && it.childAnimations.isNotEmpty()) {
                                it.start()
                            }
                        }
                    }
                })
            } else {
                // Same sequence as the deferred branch, run at once because the view is already
                // laid out.
                stop()
                binding.instructionCanvas.children.forEach { view ->
                    if (view is AnimatableObject) {
                        view.reset()
                    }
                }
                AnimatorSet().also {
                    it.addListener(this)
                    instruction = it
                    createAnimation(it, animationViewData)

                    // ignore setting instruction's animation if system animations are
                    // setting to be off
                    val scale = Settings.Global.getFloat(
                        context.contentResolver,
                        Settings.Global.ANIMATOR_DURATION_SCALE,
                        -1f /* Not set */
                    )
                    // A scale of 0 means animations are disabled; only start when
                    // there is something to animate.
                    val isAnimationEnabled = scale == -1f || scale > 0f
                    if (isAnimationEnabled && it.childAnimations.isNotEmpty()) {
                        it.start()
                    }
                }
            }
        }
    }

    /**
     * Replaces the data and rebuilds the canvas; start must be called afterwards to play anything.
     */
    fun setAnimationViewData(animationViewData: T) {
        this.animationViewData = animationViewData

        val uiResources = animationViewData.uiResources
        binding.tvTopTip.setTextColor(
            uiResources.get(binding.tvTopTip.context, UIResources.ReadIDColor.TEXT_COLOR)
        )
        // Both tips start hidden and become visible only if the subclass calls setTopTip or
        // setBottomTip during createAnimationViews.
        binding.tvTopTip.visibility = View.GONE

        binding.tvBottomTip.setTextColor(
            uiResources.get(binding.tvBottomTip.context, UIResources.ReadIDColor.TEXT_COLOR)
        )
        binding.tvBottomTip.visibility = View.GONE

        // Old objects are cleared first; otherwise the subclass would add a second set of objects
        // beside them.
        binding.instructionCanvas.removeAllViews()
        createAnimationViews(animationViewData)
    }

    /**
     * Meant for createAnimationViews; objects added here are the ones start resets before each
     * run, and each starts hidden.
     */
    fun addAnimatableObject(animatableObject: AnimatableObject) {
        animatableObject.id = View.generateViewId()
        animatableObject.visibility = View.GONE
        binding.instructionCanvas.addView(animatableObject)
    }

    /**
     * Called by start with an empty set that already has this view as listener; if nothing is
     * added, the set is never started.
     */
    protected abstract fun createAnimation(animatorSet: AnimatorSet, value: T)

    /**
     * Called after the canvas has been cleared; add objects with addAnimatableObject and set tips
     * here.
     */
    protected abstract fun createAnimationViews(value: T)

    protected fun setTopTip(@StringRes resourceID: Int) {
        // The string resource is parsed as HTML, so markup inside it is rendered rather than shown
        // as text.
        binding.tvTopTip.text = Html.fromHtml(context.getString(resourceID), Html.FROM_HTML_MODE_LEGACY)
        binding.tvTopTip.visibility = View.VISIBLE
    }

    protected fun setBottomTip(@StringRes resourceID: Int) {
        binding.tvBottomTip.text = Html.fromHtml(context.getString(resourceID), Html.FROM_HTML_MODE_LEGACY)
        binding.tvBottomTip.visibility = View.VISIBLE
    }

    fun stop() {
        // Listeners are removed before cancel because cancelling an AnimatorSet also fires
        // onAnimationEnd, which would otherwise call onCompletion.
        instruction?.removeAllListeners()
        instruction?.cancel()
    }

    /**
     * Sets the [OnCompletionListener] which will be triggered when the instruction animation ends.
     */
    fun setOnCompletionListener(onCompletionListener: OnCompletionListener?) {
        this.onCompletionListener = onCompletionListener
    }

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        // Reached only when a set ends on its own, since stop removes this listener before any
        // cancel.
        onCompletionListener?.onCompletion()
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes from the previous pass are kept so a resize can be detected after super.onMeasure.
        val previousMeasuredWidth = measuredWidth
        val previousMeasuredHeight = measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        instruction?.also {
            // A started set is rebuilt only when both dimensions change, such as 400x600 becoming
            // 600x400; a change in just one keeps the current run.
            if (it.isStarted &&
                    previousMeasuredWidth != measuredWidth &&
                    previousMeasuredHeight != measuredHeight) {
                // If a layout is still pending, start defers the rebuild to that layout.
                start()
            }
        }
    }

    /**
     * Lets subclasses read the current data, which is null before setAnimationViewData.
     */
    protected fun getAnimationViewData(): T? = animationViewData
}
