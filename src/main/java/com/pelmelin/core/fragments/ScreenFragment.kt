package com.pelmelin.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.ReadIDViewDecorator

/**
 * A full screen of the reader: the header with the logo, the footer with the primary and secondary
 * button, the progress state and the back button.
 */
@Keep
abstract class ScreenFragment : BaseFragment() {

    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null
    private var titleView: TextView? = null

    open fun primaryButtonPressed() {}

    open fun secondaryButtonPressed() {}

    /**
     * Sets up the header and footer found in [rootView]; a button whose text is 0 is hidden.
     */
    open fun initViews(rootView: View, @StringRes primaryButtonText: Int, @StringRes secondaryButtonText: Int) {
        // Background from the base class first, then header and footer.
        initViews(rootView)
        val uiResources = uiResources
        rootView.findViewById<ViewGroup?>(R.id.header)?.let { header ->
            if (header.childCount == 0) {
                LayoutInflater.from(rootView.context).inflate(R.layout.readid_header, header, true)
            }
            header.setBackgroundColor(uiResources.get(rootView.context, UIResources.ReadIDColor.HEADER_COLOR))
            header.findViewById<ImageView?>(R.id.ivLogo)?.let {
                uiResources.applyImage(it, UIResources.ReadIDImage.HEADER_IMAGE)
            }
        }
        // A layout without the button leaves the field null and later enabling does nothing.
        primaryButton = rootView.findViewById<Button?>(R.id.btnPrimary)?.also { button ->
            initButton(button, primaryButtonText) {
                // Tracked before the screen reacts, so the event precedes any navigation the press
                // starts.
                trackFragmentButtonSucceededEvent()
                primaryButtonPressed()
            }
            ReadIDViewDecorator.stylePrimaryButton(button, uiResources)
        }
        secondaryButton = rootView.findViewById<Button?>(R.id.btnSecondary)?.also { button ->
            initButton(button, secondaryButtonText) { secondaryButtonPressed() }
            ReadIDViewDecorator.styleSecondaryButton(button, uiResources)
        }
        // The footer hides only when both texts are 0.
        rootView.findViewById<View?>(R.id.footer)?.visibility =
            if (primaryButtonText == 0 && secondaryButtonText == 0) View.GONE else View.VISIBLE
        titleView = rootView.findViewById(R.id.tvTitle)
    }

    /** Sets the title of the view last set up by [initViews]. */
    fun setTitle(@StringRes title: Int) {
        titleView?.let {
            it.setText(title)
            it.setTextColor(uiResources.get(it.context, UIResources.ReadIDColor.TITLE_COLOR))
        }
    }

    private fun initButton(button: Button, @StringRes text: Int, onClick: () -> Unit) {
        if (text == 0) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.setText(text)
        // Replaces any earlier listener; calling again doesn't stack clicks.
        button.setOnClickListener { onClick() }
    }

    fun setPrimaryButtonEnabled(enabled: Boolean) {
        // showProgress(false) enables the primary button again, so a call made before it is
        // overridden.
        primaryButton?.isEnabled = enabled
    }

    /** While in progress the buttons can't be pressed. */
    open fun showProgress(show: Boolean) {
        primaryButton?.isEnabled = !show
        secondaryButton?.isEnabled = !show
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so the callback goes away with the view and each new view
        // adds its own.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { backButtonPressed() }
        // Only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            trackFragmentStartedEvent()
            trackScreenPresentedEvent()
        }
    }

    override fun onDestroyView() {
        // Views are dropped before super so none outlive the view.
        primaryButton = null
        secondaryButton = null
        titleView = null
        super.onDestroyView()
    }
}
