/*
 * Builds a document-type choice screen in which the view model publishes a state holding button
 * models and UI resources, and the fragment rebuilds one styled button per group each time that
 * state changes. A click hands the chosen group to the view model and records a succeeded event,
 * while the back button asks the view model to cancel. The engine is initialised only on a fresh
 * creation, and document data is reset on every start. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import androidx.fragment.app.viewModels
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDBoolean
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_BORDER_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_BORDER_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_BORDER_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PRIMARY_BUTTON_TEXT_COLOR
import com.pelmelin.core.events.DocumentSelectionFinished
import com.pelmelin.core.events.DocumentSelectionStarted
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.mrz.R
import com.pelmelin.mrz.databinding.DocumentSelectionBinding
import com.pelmelin.mrz.utils.DocumentTypeGroup
import com.pelmelin.mrz.viewmodels.DocumentSelectionViewModel

/**
 * Screen showing one button per document type group for the user to choose from.
 */
internal class DocumentSelectionFragment : ScreenFragment() {
    /**
     * Throws a NullPointerException if read while _binding is null, that is, before onCreateView
     * or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: DocumentSelectionViewModel by viewModels()

    private var _binding: DocumentSelectionBinding? = null

    override val screenName: String
        get() = "document_selection"

    override val screen: Screen
        get() = Screen.DOCUMENT_SELECTION

    override fun backButtonPressed() {
        viewModel.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a first creation rather than a restore after recreation, so the
        // engine is not initialised again on a configuration change.
        if (savedInstanceState == null) {
            ReadIDUI.initEngine(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DocumentSelectionBinding.inflate(inflater, container, false)
        initViews(binding.root, 0, 0)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be released while the fragment instance
        // outlives its view, for example on the back stack.
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including a return to this screen from a later one, not only on the
        // first display.
        viewModel.resetDocumentData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the observer to viewLifecycleOwner stops updates after onDestroyView, so
        // updateButtons never reaches the cleared binding.
        viewModel.buttons.observe(viewLifecycleOwner, ::updateButtons)
        observeNavigation(viewModel)
    }

    override fun trackFragmentCancelledEvent() {
        // Only cancellation also ends the VIZ process, whereas pause and success end just the
        // selection step.
        trackEvent(DocumentSelectionFinished("cancelled"))
        trackEvent(VIZProcessFinished())
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(DocumentSelectionFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(DocumentSelectionStarted())
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentSucceededEvent() {
        trackEvent(DocumentSelectionFinished("succeeded"))
        super.trackFragmentSucceededEvent()
    }

    override fun trackScreenPresentedEvent() {
        trackEvent(ScreenPresented(screenName))
    }

    private fun updateButtons(buttons: DocumentSelectionViewModel.DocumentSelectionState) {
        // Clearing first makes each state replace the buttons rather than add to them. For
        // example, a three-group state arriving after a two-group state leaves three buttons, not
        // five.
        binding.buttonContainer.removeAllViews()

        buttons.buttonModels.forEach { group ->
            addButton(group, buttons.uiResources, binding.buttonContainer)
        }
    }

    private fun addButton(documentTypeGroup: DocumentTypeGroup, uiResources: UIResources, group: ViewGroup) {
        val context = requireContext()
        // Inflated against the parent to get its layout params but not attached, because it is
        // added explicitly at the end of this method.
        val buttonContainer = layoutInflater.inflate(R.layout.readid_button_document_selection, group, false) as ViewGroup
        // The layout's first child must be a Button, or first() or the cast throws.
        val button = buttonContainer.children.first() as Button
        // The view id comes from the group index, so two groups with the same index would share an
        // id.
        button.id = documentTypeGroup.index
        // The Int overload of setText reads pageCount as a string resource id.
        button.setText(documentTypeGroup.pageCount)
        button.setOnClickListener { onButtonClicked(documentTypeGroup, it) }
        // Normal, pressed and disabled colours become state lists for the fill and the border.
        val background = ColorUtils.getButtonBackground(
            context,
            ColorUtils.getColorStateList(context, uiResources, PRIMARY_BUTTON_COLOR, PRIMARY_BUTTON_PRESSED_COLOR, PRIMARY_BUTTON_DISABLED_COLOR),
            ColorUtils.getColorStateList(context, uiResources, PRIMARY_BUTTON_BORDER_COLOR, PRIMARY_BUTTON_PRESSED_BORDER_COLOR, PRIMARY_BUTTON_DISABLED_BORDER_COLOR)
        )
        val textColor = ColorUtils.getColorStateList(context, uiResources, PRIMARY_BUTTON_TEXT_COLOR, PRIMARY_BUTTON_PRESSED_TEXT_COLOR, PRIMARY_BUTTON_DISABLED_TEXT_COLOR)
        button.background = background
        button.setTextColor(textColor)
        button.apply {
            isAllCaps = uiResources.get(context, ReadIDBoolean.BUTTON_ALL_CAPS)
        }
        group.addView(buttonContainer)
    }

    private fun onButtonClicked(documentTypeGroup: DocumentTypeGroup, view: View) {
        viewModel.onDocumentSelectionClicked(documentTypeGroup)
        // The selection is passed to the view model before the success event is tracked.
        trackFragmentSucceededEvent()
    }

}
