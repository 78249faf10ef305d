/*
 * Runs one page of a manual-input flow where the user types a CAN into a single field. Text edits,
 * the IME Done action, focus gain, clicks on the page and accessibility focus all go through
 * submitCan, which hands the current text and two flags to MrzInputViewModel.updateCanInput. The
 * view model publishes a CanPageState in canPageStateData, and renderState observes it to set the
 * labels, colors, border tint and error text. One accessibility delegate is shared by the field,
 * the about text and the activity's primary button; it reports the current error to TalkBack and
 * triggers validation. The view model is scoped to the parent fragment, so it is shared with
 * whatever else uses that parent's store.
 */
package com.pelmelin.mrz.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.CreationExtras
import com.pelmelin.core.R
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.mrz.databinding.ManualInputCanBinding
import com.pelmelin.mrz.utils.applyErrorBorderTint
import com.pelmelin.mrz.utils.setTextAndHintColors
import com.pelmelin.mrz.utils.setAccessibilityError
import com.pelmelin.mrz.utils.getErrorText
import com.pelmelin.mrz.utils.hideKeyboard
import com.pelmelin.mrz.utils.setFieldErrorText
import com.pelmelin.mrz.viewmodels.MrzInputViewModel

class ManualInputCANPageFragment : BaseFragment(),
    android.view.View.OnFocusChangeListener,
    TextView.OnEditorActionListener {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window,
     * so callbacks that can fire later must not touch it.
     */
    private var binding: ManualInputCanBinding? = null

    /**
     * Assigned in onViewCreated, which runs before onResume installs it on the primary button.
     */
    private lateinit var accessibilityDelegate: View.AccessibilityDelegate

    /**
     * Throws if this fragment is not hosted inside a parent fragment. The lazy does no locking, so
     * it must only be read from one thread.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE) { requireParentFragment() }
    /**
     * Store, creation extras and factory all come from the parent fragment, so every page under
     * the same parent gets the same MrzInputViewModel instance. If the parent has no default
     * factory, empty extras and this fragment's own default factory are used.
     */
    private val viewModelLazy = createViewModelLazy(MrzInputViewModel::class, storeProducer = { ownerLazy.value.viewModelStore }, extrasProducer = {
        ownerLazy.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        }
    }, factoryProducer = {
        (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: defaultViewModelProviderFactory
    })

    private fun getBinding() = binding!!
    private fun getViewModel() = viewModelLazy.value

    override val screenName: String get() {
        return "ManualInputCANPageFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ManualInputCanBinding.inflate(inflater, container, false)
        val root = getBinding().root
        initViews(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCan(true)
        }
        // Returning false leaves the Done action unconsumed, so the default editor handling still
        // runs after the submit.
        return false
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus does nothing; gaining focus submits with both flags false.
        if (hasFocus) {
            // Trigger fields validation for the accessibility mode
            // when the input field gains focus
            submitCan()
        }
    }

    override fun onPause() {
        super.onPause()
        view?.let {
            it.hideKeyboard()
        }
        // Detaches the delegate from the activity-level button so it stops reading this page's
        // binding and state while the page is paused.
        activity?.findViewById<Button>(R.id.btnPrimary)?.setAccessibilityDelegate(null)
    }

    override fun onResume() {
        super.onResume()

        // Let the bottom button use the same accessibility handling as the CAN field
        activity?.findViewById<Button>(R.id.btnPrimary)?.setAccessibilityDelegate(accessibilityDelegate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accessibilityDelegate = createAccessibilityDelegate()
        getBinding().etCAN.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                validateCan(getBinding().etCAN)
            }
        })
        getBinding().etCAN.onFocusChangeListener = this
        getBinding().etCAN.setOnEditorActionListener(this)
        getBinding().etCAN.setAccessibilityDelegate(accessibilityDelegate)
        getBinding().tvAbout.setAccessibilityDelegate(accessibilityDelegate)
        // Keeps the soft keyboard closed when the page first appears.
        getBinding().etCAN.hideKeyboard()

        // A click anywhere on the root view that no child consumes submits the CAN with errors
        // forced visible.
        view.setOnClickListener(::onPrimaryClick)

        val obs = Observer<MrzInputViewModel.CanPageState>(::renderState)
        // Bound to viewLifecycleOwner, so renderState only runs while the view, and therefore the
        // binding, exists.
        getViewModel().canPageStateData.observe(viewLifecycleOwner, obs)
    }

    /**
     * Submits the CAN and hides the keyboard when the page is clicked
     */
    private fun onPrimaryClick(view: View) {
        submitCan(true)
        view.hideKeyboard()
    }

    /**
     * Validate CAN when the text is changed
     */
    private fun validateCan(text: EditText) {
        // Sets both forceErrorShowing and doNotClearErrors on every text change.
        submitCan(true, true)
        // Reads the state after submitCan, so the announced text is only current if updateCanInput
        // updates canPageStateData synchronously.
        announceError(text)
    }

    /**
     * Announce error is invoked when:
     * Text has been changed
     */
    private fun announceError(text: EditText) {
        // Before the view model has published any state, nothing is announced.
        val state = getViewModel().canPageStateData.value ?: return

        // Announce changed content to Talkback
        val errorText = text.context.getErrorText(
            state.errorFieldNameId,
            state.canError,
            DateFormat.DDMMYY
        )
        text.announceForAccessibility(errorText)
    }

    private fun renderState(state: MrzInputViewModel.CanPageState) {
        val context = requireContext()

        applyColors(context, state)

        // The same string resource serves as both the label and the field hint.
        getBinding().tvCAN.setText(state.canLabelTextId)
        getBinding().etCAN.setHint(state.canLabelTextId)
        getBinding().tvAbout.setText(state.aboutTextId)

        // If the fragment is detached, getContext is null and a null error text is passed on.
        val errorText = getContext()?.getErrorText(
            state.errorFieldNameId,
            state.canError,
            DateFormat.DDMMYY
        )
        getBinding().tvCANError.setFieldErrorText(state.uiResources, errorText)
    }

    private fun createAccessibilityDelegate() = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfo
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            val state = getViewModel().canPageStateData.value
                ?: return

            // tvAbout also uses this delegate but gets no error info; only the field and the
            // primary button do.
            if (host != getBinding().etCAN && host != activity?.findViewById<Button>(R.id.btnPrimary)) {
                return
            }

            val errorText = getContext()?.getErrorText(
                state.errorFieldNameId,
                state.canError,
                DateFormat.DDMMYY,
                if (getBinding().etCAN.text.isNullOrBlank()) {
                    R.string.readid_manual_input_required
                } else {
                    0
                }
            )
            info.setAccessibilityError(errorText)
        }

        override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
            if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                // tvAbout is matched by identity, but the button is matched by resource id, so any
                // view with that id counts.
                if (host == getBinding().tvAbout || host.id == R.id.btnPrimary) {
                    // Trigger fields validation for the accessibility mode
                    // when the accessibility focus is on the about text or the main button
                    submitCan(true)
                    host.hideKeyboard()
                } else {
                    // Trigger fields validation for the accessibility mode
                    // when the accessibility focus is elsewhere
                    submitCan()
                }
            }
            // The default handling still runs after validation, whatever the action.
            return super.performAccessibilityAction(host, action, args)
        }
    }

    private fun applyColors(context: Context, state: MrzInputViewModel.CanPageState) {
        val resources = state.uiResources
        val textColor = resources.get(context, UIResources.ReadIDColor.TEXT_COLOR)
        val hintColor = resources.get(context, UIResources.ReadIDColor.PLACEHOLDER_TEXT_COLOR)
        val errorColor = resources.get(context, UIResources.ReadIDColor.ERROR_COLOR)
        getBinding().tvCAN.setTextColor(textColor)
        getBinding().etCAN.setTextAndHintColors(textColor, hintColor)
        // A canError of 0 means no error; any other value turns on the error border.
        getBinding().etCAN.applyErrorBorderTint(resources, state.canError != 0)
        getBinding().tvCANError.setTextColor(errorColor)
        getBinding().tvAbout.setTextColor(textColor)
    }

    /**
     * With no arguments both flags are false. notifyRenderer becomes forceErrorShowing and
     * disableAccessibility becomes doNotClearErrors, so text edits pass true for both, while focus
     * gain and accessibility focus outside tvAbout and the button pass neither.
     */
    private fun submitCan(notifyRenderer: Boolean = false, disableAccessibility: Boolean = false) {
        getViewModel().updateCanInput(
            cardAccessNumber = getBinding().etCAN.text.toString(),
            forceErrorShowing = notifyRenderer,
            doNotClearErrors = disableAccessibility
        )
    }
}
