/*
 * An abstract instruction screen that plays a video, runs an AnimatorSet built by a subclass over
 * AnimatableObject views in the canvas, or shows a static image. setAnimationViewData must come
 * first: it stores the data, styles and hides the texts, empties the canvas and lets the subclass
 * add its views. start() then takes the video path when videoView is visible; otherwise it builds
 * a fresh AnimatorSet through createAnimation, waiting for layout if needed. Each finished play
 * raises playCount; once it reaches the data's limit the replay button appears and the completion
 * listener fires, otherwise the instruction plays again without resetting the count.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.databinding.ReadidViewInstructionBinding
import com.pelmelin.core.utils.ReadIDViewDecorator
import com.pelmelin.core.utils.initAsHelpButton
import com.pelmelin.core.viewmodels.AnimationViewData
import nl.galtatia.analytics.models.Dimensions

@Keep
abstract class InstructionView<T : AnimationViewData> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), Animator.AnimatorListener {

    @Keep
    fun interface OnCompletionListener {
        fun onCompletion()
    }

    /**
     * Null until setAnimationViewData; start returns early without it, and the end handlers then
     * read the limit as -1, so they never take the completion branch.
     */
    private var animationViewData: T? = null
    val binding = ReadidViewInstructionBinding.inflate(LayoutInflater.from(context), this)
    /**
     * The current set, replaced on every animated start; stop() and onMeasure act on it.
     */
    private var instruction: AnimatorSet? = null
    private var onCompletionListener: OnCompletionListener? = null
    /**
     * Finished plays since the last restart, compared with the data's playCount limit.
     */
    private var playCount = 0

    /**
     * A generated id lets ConstraintLayout reference the object; it starts hidden, and nothing
     * here makes it visible again.
     */
    protected fun addAnimatableObject(animatableObject: AnimatableObject) {
        animatableObject.id = View.generateViewId()
        animatableObject.setVisibility(View.GONE)
        binding.instructionCanvas.addView(animatableObject)
    }

    fun initHelpButton(uiResources: UIResources, onClick: () -> Unit) {
        binding.help.initAsHelpButton(uiResources, onClick)
    }

    fun initSkipButton(uiResources: UIResources, onClick: () -> Unit) {
        binding.animationSkipReading.apply {
            ReadIDViewDecorator.styleSecondaryButton(this, uiResources)
            setOnClickListener { onClick() }
        }
    }

    fun initStartReadingButton(uiResources: UIResources, isProcessActive: Boolean, onClick: () -> Unit) {
        binding.animationStartReading.root.let { button ->
            ReadIDViewDecorator.initStartReadingButton(button, uiResources, isProcessActive, onClick)
        }
    }

    private fun initReplayButton(resources: UIResources) {
        binding.replay.apply {
            // text color
            setTextColor(resources.get(context, UIResources.ReadIDColor.REPLAY_BUTTON_COLOR))
            // A single empty state set matches every state, so the icon gets the replay colour in
            // all states.
            compoundDrawableTintList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(resources.get(context, UIResources.ReadIDColor.REPLAY_BUTTON_COLOR)))
            // With an empty localized label only the icon remains, so the gap beside it is
            // removed.
            if (context.getString(R.string.readid_replay_button).isEmpty()) {
                compoundDrawablePadding = 0
            }
            var wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Below API 30 the size comes from the deprecated Display.getRealSize; from API 30 on,
            // from the current window bounds.
            val screenSize = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val realScreenSize = Point()
                @Suppress("DEPRECATION")
                wm.defaultDisplay.getRealSize(realScreenSize)
                Dimensions(realScreenSize.x, realScreenSize.y)
            } else {
                val realScreenSize = wm.currentWindowMetrics.bounds
                Dimensions(realScreenSize.width(), realScreenSize.height())
            }
            // Caps the button at the screen width minus the margin on both sides, e.g. 1080 px
            // with a 48 px margin gives 984 px.
            maxWidth = screenSize.width - this.resources.getDimension(R.dimen.readid_margin).toInt() * 2

            setOnClickListener {
                // Replay resets playCount, so the whole run of plays happens again.
                start(true)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // Intentionally ignored
    }

    /**
     * With a limit of 2, the first end gives 1 and replays through start(false); the second gives
     * 2, shows replay and notifies. A negative limit replays forever.
     */
    override fun onAnimationEnd(animation: Animator) {
        playCount++
        val maxPlayCount = animationViewData?.playCount ?: -1

        if (playCount >= maxPlayCount && maxPlayCount >= 0) {
            binding.replay.isVisible = true
            onCompletionListener?.onCompletion()
        } else {
            start(false)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Intentionally ignored
    }

    override fun onAnimationStart(animation: Animator) {
        // Intentionally ignored
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val oldWidth = measuredWidth
        val oldHeight = measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        instruction?.let {
            // Restarts only when width and height both changed while the set is started; start()
            // also resets playCount.
            if (it.isStarted && oldWidth != measuredWidth && oldHeight != measuredHeight) {
                start() // restart instruction
            }
        }
    }

    /**
     * Registers the completion callback on every start, so each end of the video is routed to
     * onVideoEnd.
     */
    private fun startVideo(restart: Boolean) {
        binding.replay.isVisible = false

        if (restart) {
            playCount = 0
        }
        binding.videoView.apply {
            start()
            setOnCompletionListener {
                onVideoEnd()
            }
        }
    }

    /**
     * Applies the same play-count rule as onAnimationEnd, but for the video.
     */
    protected fun onVideoEnd() {
        playCount++
        val maxPlayCount = animationViewData?.playCount ?: -1

        if (playCount >= maxPlayCount && maxPlayCount >= 0) {
            binding.replay.isVisible = true
            onCompletionListener?.onCompletion()
        } else {
            start(false)
        }
    }

    /**
     * Static mode: with ivAnimation visible and videoView gone, start() finds nothing to play.
     */
    fun setAnimationImage(@DrawableRes resId: Int, @StringRes title: Int, @StringRes topTip: Int) {
        binding.ivAnimation.setImageResource(resId)
        binding.ivAnimation.visibility = View.VISIBLE
        binding.tvTitle.setText(title)
        binding.tvTopTip.setText(topTip)
        binding.instructionCanvasBackground.visibility = View.GONE
        binding.instructionCanvas.visibility = View.GONE
        binding.videoView.visibility = View.GONE
    }

    /**
     * Puts the view back into a neutral state for new data; texts stay hidden until setTopTip or
     * setBottomTip shows them, and the title is hidden here too.
     */
    fun setAnimationViewData(animationViewData: T) {
        this.animationViewData = animationViewData
        val uiResources = animationViewData.uiResources
        binding.tvTitle.apply {
            setTextColor(uiResources.get(context, UIResources.ReadIDColor.TITLE_COLOR))
            isVisible = false
        }
        binding.tvTopTip.apply {
            setTextColor(uiResources.get(context, UIResources.ReadIDColor.TEXT_COLOR))
            isVisible = false
        }
        binding.tvBottomTip.apply {
            setTextColor(uiResources.get(context, UIResources.ReadIDColor.TEXT_COLOR))
            isVisible = false
        }
        binding.instructionCanvasBackground.setBackgroundColor(uiResources.get(context, UIResources.ReadIDColor.ANIMATION_BACKGROUND_COLOR))

        initReplayButton(animationViewData.uiResources)

        binding.help.isVisible = false
        binding.ivAnimation.isVisible = false
        binding.videoView.isVisible = false

        // Removes the previous data's objects before createAnimationViews adds new ones, so they
        // don't pile up.
        binding.instructionCanvas.removeAllViews()

        createAnimationViews(animationViewData)
    }

    protected abstract fun createAnimationViews(data: T)

    protected abstract fun createAnimation(animatorSet: AnimatorSet, data: T)

    protected fun setBottomTip(@StringRes id: Int) {
        binding.tvBottomTip.setText(id)
        binding.tvBottomTip.isVisible = true
    }

    @Suppress("DEPRECATION")
    fun setHelpButtonText(@StringRes helpText: Int) {
        // The string may hold HTML; its plain-text form becomes the accessibility description.
        val helpTextFormatted = Html.fromHtml(context.getString(helpText), Html.FROM_HTML_MODE_LEGACY)
        binding.help.text = helpTextFormatted
        binding.help.contentDescription = helpTextFormatted.toString()
    }

    fun setOnCompletionListener(onCompletionListener: OnCompletionListener?) {
        this.onCompletionListener = onCompletionListener
    }

    fun setTitle(@StringRes title: Int) {
        // Unlike setTopTip, this leaves the title's visibility unchanged.
        @Suppress("DEPRECATION")
        binding.tvTitle.text = Html.fromHtml(context.getString(title), Html.FROM_HTML_MODE_LEGACY)
    }

    protected fun setTopTip(@StringRes id: Int) {
        @Suppress("DEPRECATION")
        binding.tvTopTip.text = Html.fromHtml(context.getString(id), Html.FROM_HTML_MODE_LEGACY)
        binding.tvTopTip.isVisible = true
    }

    protected fun setVideoId(@RawRes id: Int) {
        // A visible videoView makes start() take the video path instead of the animator path.
        binding.videoView.visibility = View.VISIBLE
        binding.instructionCanvasBackground.visibility = View.GONE
        // Builds an android.resource URI from the package name and the raw id.
        val path = "android.resource://" + context.packageName + "/" + id
        binding.videoView.setVideoURI(Uri.parse(path))
    }

    fun showHelpButton(show: Boolean) {
        binding.help.isVisible = show
    }

    fun showSkipReadingButton(show: Boolean) {
        binding.animationSkipReading.isVisible = show
    }

    fun showStartReadingButton(show: Boolean) {
        binding.animationStartReading.root.isVisible = show
    }

    fun start() {
        start(true)
    }

    fun stop() {
        // Listeners are removed before cancel, so the cancel never reaches onAnimationEnd and is
        // not counted as a play.
        instruction?.removeAllListeners()
        instruction?.cancel()
    }

    /**
     * restart=true (public start, replay, resize) resets playCount; false (automatic replays)
     * keeps counting.
     */
    private fun start(restart: Boolean) {
        if (binding.videoView.isVisible) {
            startVideo(restart)
            return
        }

        val data = animationViewData ?: return
        // Nothing is animated while the static image is shown.
        if (!binding.ivAnimation.isVisible) {
            binding.replay.isVisible = false

            if (restart) {
                playCount = 0
            }

            // Before the first layout, or while one is pending, the build waits for the next
            // layout so the objects already have their canvas size.
            if (!isLaidOut || isLayoutRequested) {
                addOnLayoutChangeListener(object : OnLayoutChangeListener {

                    override fun onLayoutChange(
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
                        // Removing itself first makes the listener run once per start.
                        view.removeOnLayoutChangeListener(this)
                        // Cancels the old set and resets every AnimatableObject, so the new set
                        // starts from the initial state.
                        stop()
                        // go over all animatable views and reset them
                        binding.instructionCanvas.children.forEach {
                            if (it is AnimatableObject) {
                                it.reset()
                            }
                        }
                        val animation = AnimatorSet()
                        animation.addListener(this@InstructionView)
                        // Stored before the subclass fills it, so stop() and onMeasure act on this
                        // set.
                        instruction = animation
                        createAnimation(animation, data)

                        // animator duration scale of the device; -1 is returned when the setting is absent
                        val x = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, -1f)

                        // start only when the setting is absent or animations are enabled, and there is something to play
                        if ((x == -1f || x > 0f) && animation.childAnimations.isNotEmpty()) {
                            // start animation
                            animation.start()
                        }
                    }
                })
            } else {
                // Same steps as the deferred branch, run at once because the layout is current.
                stop()
                // go over all animatable views and reset them
                binding.instructionCanvas.children.forEach {
                    if (it is AnimatableObject) {
                        it.reset()
                    }
                }
                val animation = AnimatorSet()
                animation.addListener(this)
                instruction = animation
                createAnimation(animation, data)

                // animator duration scale of the device; -1 is returned when the setting is absent
                val x = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, -1f)

                // start only when the setting is absent or animations are enabled, and there is something to play
                if ((x == -1f || x > 0f) && animation.childAnimations.isNotEmpty()) {
                    // start animation
                    animation.start()
                }
            }
        }
    }
}
