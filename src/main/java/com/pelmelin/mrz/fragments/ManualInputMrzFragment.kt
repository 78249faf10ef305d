/*
 * Shows a manual entry form for a document's MRZ data, either as one MRZ field or as separate
 * document number, date of birth and date of expiry fields, and keeps it in sync with an
 * MrzInputViewModel owned by the parent fragment. Text edits, focus gain, the IME Done action,
 * accessibility focus and taps on the empty root all lead to applyFocusState, which sends the text
 * of all four fields plus a set of flags to the ViewModel through validateInput. The ViewModel's
 * mrzPageStateData is observed and redrawn by renderState, while the accessibility delegate and
 * announceError read the same state to describe and speak errors. onViewCreated must create the
 * delegate before wiring the fields, because each field copies it, and the delegate is attached to
 * the activity's primary button only between onResume and onPause.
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
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.R.id as Id
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.mrz.databinding.ManualInputMrzBinding
import com.pelmelin.mrz.utils.setTextAndHintColors
import com.pelmelin.mrz.utils.setFieldErrorText
import com.pelmelin.mrz.utils.applyErrorBorderTint
import com.pelmelin.mrz.utils.hideKeyboard
import com.pelmelin.mrz.utils.getErrorText
import com.pelmelin.mrz.utils.setAccessibilityError
import com.pelmelin.mrz.viewmodels.MrzInputViewModel
import com.pelmelin.mrz.viewmodels.MrzInputViewModel.MrzPageState

/** Manual MRZ input page with per-field validation and accessibility support. */
internal class ManualInputMrzFragment : BaseFragment(), View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * Appended to the date of birth by the X button; set in onViewCreated from a string resource,
     * so it is unusable before then.
     */
    private lateinit var dateSeparator: String
    /**
     * Shared by all four fields and the activity's primary button; addTextWatchers and onResume
     * read it, and both run after onViewCreated assigns it.
     */
    private lateinit var accessibilityDelegate: View.AccessibilityDelegate
    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window throws a NullPointerException.
     */
    private var _binding: ManualInputMrzBinding? = null
    private val binding: ManualInputMrzBinding get() = _binding!!

    /** ViewModel shared with the parent fragment. */
    private val viewModel: MrzInputViewModel by
        viewModels<MrzInputViewModel>(
            ownerProducer = { requireParentFragment() },
        )

    override val screenName: String get() = "ManualInputMRZPageFragment"

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ManualInputMrzBinding.inflate(inflater, container, false)
        val root = binding.root
        initViews(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy reference, since the fragment instance can outlive its view.
        _binding = null
    }

    /**
     * Done on the keyboard validates and announces the current field; returning false leaves the
     * action unconsumed, so the system's default handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v?.applyFocusState(true, validate = true)
        }
        return false
    }

    /**
     * Only gaining focus triggers validation; losing focus does nothing here.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            v.applyFocusState(validate = true)
        }
    }

    /**
     * The primary button is found in the activity rather than in this fragment's layout, so the
     * delegate is detached on pause to stop the button reaching this fragment's binding while the
     * fragment is not shown.
     */
    override fun onPause() {
        super.onPause()
        view?.hideKeyboard()
        activity?.findViewById<Button?>(Id.btnPrimary)?.accessibilityDelegate = null
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<Button?>(Id.btnPrimary)?.accessibilityDelegate = accessibilityDelegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the X button listener can run appendDateSeparator.
        dateSeparator = getString(R.string.readid_value_x)
        // Must come before addTextWatchers, which reads this lateinit property; swapping the order
        // would throw UninitializedPropertyAccessException.
        accessibilityDelegate = createAccessibilityDelegate()
        binding.etDocumentNumber.addTextWatchers()
        binding.etDateOfBirth.addTextWatchers()
        binding.etDateOfExpiry.addTextWatchers()
        binding.etMRZ.addTextWatchers()
        binding.etDocumentNumber.hideKeyboard()
        binding.etMRZ.hideKeyboard()
        // Tapping empty space validates whichever view holds focus and closes the keyboard.
        view.setOnClickListener { onConfirmClick(it) }
        binding.btnXDateOfBirth.setOnClickListener { appendDateSeparator() }

        // Uses viewLifecycleOwner so the observer is removed when the view is destroyed, before
        // binding becomes null.
        viewModel.mrzPageStateData.observe(viewLifecycleOwner) { renderState(it) }
    }

    /**
     * For each field, the node's error text is that field's error with a required-field summary
     * added when the field is blank; for the primary button it is all four errors joined. Nothing
     * is added while the ViewModel has no state yet.
     */
    private fun createAccessibilityDelegate(): View.AccessibilityDelegate =
        object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val context = host.context
                val state = viewModel.mrzPageStateData.value ?: return

                when {
                    host == binding.etMRZ -> {
                        val error = state.mrzError
                        val format = state.dateFormat
                        // A summary of 0 means no summary: empty or whitespace-only text gives the
                        // required-input string, and any other text gives 0.
                        val summary =
                            if (binding.etMRZ.text.isNullOrBlank()) R.string.readid_manual_input_required
                            else 0
                        val descriptionText =
                            context.getErrorText(R.string.readid_mrz, error, format, summary)
                        info.setAccessibilityError(descriptionText)
                    }
                    host == binding.etDocumentNumber -> {
                        val error = state.documentNumberError
                        val format = state.dateFormat
                        val summary =
                            if (binding.etDocumentNumber.text.isNullOrBlank()) R.string.readid_manual_input_required
                            else 0
                        val descriptionText =
                            context.getErrorText(R.string.readid_document_number, error, format, summary)
                        info.setAccessibilityError(descriptionText)
                    }
                    host == binding.etDateOfBirth -> {
                        val error = state.dateOfBirthError
                        val format = state.dateFormat
                        val summary =
                            if (binding.etDateOfBirth.text.isNullOrBlank()) R.string.readid_manual_input_required
                            else 0
                        val descriptionText =
                            context.getErrorText(R.string.readid_date_of_birth, error, format, summary)
                        info.setAccessibilityError(descriptionText)
                    }
                    host == binding.etDateOfExpiry -> {
                        val error = state.dateOfExpiryError
                        val format = state.dateFormat
                        val summary =
                            if (binding.etDateOfExpiry.text.isNullOrBlank()) R.string.readid_manual_input_required
                            else 0
                        val descriptionText =
                            context.getErrorText(R.string.readid_date_of_expiry, error, format, summary)
                        info.setAccessibilityError(descriptionText)
                    }
                    // The button is looked up again on every call, so this branch matches only
                    // while the activity has a view with that id.
                    host == activity?.findViewById<Button?>(Id.btnPrimary) ->
                        info.setAccessibilityError(buildErrorMessage(state))
                }
            }

            // Accessibility focus triggers the same validation as keyboard focus, and on the
            // primary button it also hides the keyboard; super is always called so the focus
            // action itself still happens.
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    host.applyFocusState(validate = true)
                    if (host.id == Id.btnPrimary) {
                        host.hideKeyboard()
                    }
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }

    /**
     * Forces the focused field's errors to show and be validated before the keyboard is hidden.
     */
    private fun onConfirmClick(clickedView: View) {
        activity?.currentFocus?.applyFocusState(true, validate = true)
        clickedView.hideKeyboard()
    }

    /**
     * Redraws the whole page from one state: colors, the four error texts, the date labels and
     * hints that contain the format's name, and which field group is visible.
     */
    private fun renderState(state: MrzPageState) {
        val context = requireContext()
        applyColors(context, state)

        binding.tvMRZError.setFieldErrorText(state.uiResources, this.context?.let { it.getErrorText(R.string.readid_mrz, state.mrzError, state.dateFormat) })
        binding.tvDocumentNumberError.setFieldErrorText(state.uiResources, this.context?.let { it.getErrorText(R.string.readid_document_number, state.documentNumberError, state.dateFormat) })

        binding.tvDateOfBirth.text = getString(R.string.readid_date_of_birth_input, state.dateFormat.name)
        binding.etDateOfBirth.hint = getString(R.string.readid_date_of_birth_input, state.dateFormat.name)
        binding.tvDateOfBirthError.setFieldErrorText(state.uiResources, this.context?.let { it.getErrorText(R.string.readid_date_of_birth, state.dateOfBirthError, state.dateFormat) })

        binding.tvDateOfExpiry.text = getString(R.string.readid_date_of_expiry_input, state.dateFormat.name)
        binding.etDateOfExpiry.hint = getString(R.string.readid_date_of_expiry_input, state.dateFormat.name)
        binding.tvDateOfExpiryError.setFieldErrorText(state.uiResources, this.context?.let { it.getErrorText(R.string.readid_date_of_expiry, state.dateOfExpiryError, state.dateFormat) })

        // Exactly one group is visible: the separate document number and date fields when
        // showMrzFields is false, otherwise the single MRZ field.
        binding.rlBACFields.visibility = if (!state.showMrzFields) View.VISIBLE else View.GONE
        binding.rlMRZFields.visibility = if (state.showMrzFields) View.VISIBLE else View.GONE
    }

    /**
     * A field's error id of 0 means no error, so the red border tint is applied only for a
     * non-zero id.
     */
    private fun applyColors(context: Context, state: MrzPageState) {
        val colors = state.uiResources
        val textColor = colors.get(context, UIResources.ReadIDColor.TEXT_COLOR)
        val placeholderTextColor = colors.get(context, UIResources.ReadIDColor.PLACEHOLDER_TEXT_COLOR)
        val errorColor = colors.get(context, UIResources.ReadIDColor.ERROR_COLOR)

        // Document Number
        binding.tvDocumentNumber.setTextColor(textColor)
        binding.etDocumentNumber.setTextAndHintColors(textColor, placeholderTextColor)
        binding.etDocumentNumber.applyErrorBorderTint(state.uiResources, state.documentNumberError != 0)
        binding.tvDocumentNumberError.setTextColor(errorColor)

        // Date of Birth
        binding.tvDateOfBirth.setTextColor(textColor)
        binding.etDateOfBirth.setTextAndHintColors(textColor, placeholderTextColor)
        binding.etDateOfBirth.applyErrorBorderTint(state.uiResources, state.dateOfBirthError != 0)
        binding.tvDateOfBirthError.setTextColor(errorColor)

        // Date of Expiry
        binding.tvDateOfExpiry.setTextColor(textColor)
        binding.etDateOfExpiry.setTextAndHintColors(textColor, placeholderTextColor)
        binding.etDateOfExpiry.applyErrorBorderTint(state.uiResources, state.dateOfExpiryError != 0)
        binding.tvDateOfExpiryError.setTextColor(errorColor)

        // MRZ
        binding.tvMRZ.setTextColor(textColor)
        binding.etMRZ.setTextAndHintColors(textColor, placeholderTextColor)
        binding.etMRZ.applyErrorBorderTint(state.uiResources, state.mrzError != 0)
        binding.tvMRZError.setTextColor(errorColor)

        // Date of birth "X" button
        binding.btnXDateOfBirth.background = ColorUtils.getButtonBackground(
            context,
            ColorUtils.getColorStateList(
                context,
                state.uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_COLOR,
            ),
            ColorUtils.getColorStateList(
                context,
                state.uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_BORDER_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_BORDER_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_BORDER_COLOR,
            ),
        )
        binding.btnXDateOfBirth.setTextColor(
            ColorUtils.getColorStateList(
                context,
                state.uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR,
            ),
        )
    }

    /**
     * Speaks the error text for the given field from the current state; returns quietly when there
     * is no state, and ignores EditTexts that are not one of the four fields.
     */
    private fun announceError(text: EditText) {
        val state = viewModel.mrzPageStateData.value ?: return
        when (text) {
            binding.etMRZ -> text.announceForAccessibility(
                text.context.getErrorText(R.string.readid_mrz, state.mrzError, state.dateFormat),
            )
            binding.etDocumentNumber -> text.announceForAccessibility(
                text.context.getErrorText(R.string.readid_document_number, state.documentNumberError, state.dateFormat),
            )
            binding.etDateOfBirth -> text.announceForAccessibility(
                text.context.getErrorText(R.string.readid_date_of_birth, state.dateOfBirthError, state.dateFormat),
            )
            binding.etDateOfExpiry -> text.announceForAccessibility(
                text.context.getErrorText(R.string.readid_date_of_expiry, state.dateOfExpiryError, state.dateFormat),
            )
        }
    }

    /**
     * Every completed edit goes through onEditTextChanged, including edits made in code such as
     * the setText in appendDateSeparator. The fragment also handles Done and focus changes for the
     * field, which gets the shared accessibility delegate.
     */
    private fun EditText.addTextWatchers() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onEditTextChanged(this@addTextWatchers)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setOnEditorActionListener(this@ManualInputMrzFragment)
        setOnFocusChangeListener(this@ManualInputMrzFragment)
        accessibilityDelegate = this@ManualInputMrzFragment.accessibilityDelegate
    }

    /**
     * Each field forces error display for the fields above it. For example, focusing date of
     * expiry with validate true passes documentNumber1, dateOfBirth1, dateOfBirth2 and
     * dateOfExpiry2 as true and announceErrors as dateOfExpiry1, so skipped fields show their
     * errors. The primary button forces display and checks for all fields, and any other view
     * changes nothing.
     */
    private fun View.applyFocusState(announceErrors: Boolean = false, validate: Boolean = false, scroll: Boolean = false) {
        when (this) {
            binding.etMRZ -> validateInput(announceErrors, validate, scroll)
            binding.etDocumentNumber -> validateInput(documentNumber1 = announceErrors, documentNumber2 = scroll)
            binding.etDateOfBirth -> validateInput(documentNumber1 = true, dateOfBirth1 = announceErrors, dateOfBirth2 = validate, dateOfBirth3 = scroll)
            binding.etDateOfExpiry -> validateInput(documentNumber1 = true, dateOfBirth1 = true, dateOfBirth2 = validate, dateOfExpiry1 = announceErrors, dateOfExpiry2 = validate, scroll = scroll)
            activity?.findViewById<Button?>(Id.btnPrimary) ->
                validateInput(mrz1 = true, mrz2 = true, documentNumber1 = true, dateOfBirth1 = true, dateOfBirth2 = true, dateOfExpiry1 = true, dateOfExpiry2 = true)
        }
    }

    /**
     * Sends the text of all four fields on every call, whichever field triggered it, so the
     * ViewModel always checks a complete snapshot. Each flag goes, in order, to the ViewModel
     * argument it is paired with below, and the last parameter, scroll, feeds
     * doNotClearDateOfExpiryError.
     */
    private fun validateInput(
        mrz1: Boolean = false,
        mrz2: Boolean = false,
        mrz3: Boolean = false,

        documentNumber1: Boolean = false,
        documentNumber2: Boolean = false,

        dateOfBirth1: Boolean = false,
        dateOfBirth2: Boolean = false,
        dateOfBirth3: Boolean = false,

        dateOfExpiry1: Boolean = false,
        dateOfExpiry2: Boolean = false,
        scroll: Boolean = false,
    ) {
        // Push inputs and focus actions to ViewModel.
        viewModel.updateMrzInput(
            mrz = binding.etMRZ.text.toString(),
            forceMrzErrorShowing = mrz1,
            forceMrzLengthCheck = mrz2,
            doNotClearMrzError = mrz3,

            documentNumber = binding.etDocumentNumber.text.toString(),
            forceDocumentNumberErrorShowing = documentNumber1,
            doNotClearDocumentNumberError = documentNumber2,

            dateOfBirth = binding.etDateOfBirth.text.toString(),
            forceDateOfBirthErrorShowing = dateOfBirth1,
            forceDateOfBirthFormatCheck = dateOfBirth2,
            doNotClearDateOfBirthError = dateOfBirth3,

            dateOfExpiry = binding.etDateOfExpiry.text.toString(),
            forceDateOfExpiryErrorShowing = dateOfExpiry1,
            forceDateOfExpiryFormatCheck = dateOfExpiry2,
            doNotClearDateOfExpiryError = scroll,
        )
    }

    /**
     * Each edit runs applyFocusState with announceErrors and scroll set, then speaks the field's
     * current error. For the document number field that sends documentNumber1 and documentNumber2
     * as true.
     */
    private fun onEditTextChanged(editText: EditText) {
        editText.applyFocusState(announceErrors = true, scroll = true)
        announceError(editText)
    }

    /**
     * Returns null for a null state, and also when the context is gone, because then every entry
     * is null and listOfNotNull leaves an empty list. Otherwise the texts are joined with
     * joinToString's default ", ".
     */
    private fun buildErrorMessage(
        state: MrzPageState?,
    ): String? {
        if (state == null) return null

        return listOfNotNull(
            context?.let { it.getErrorText(R.string.readid_mrz, state.mrzError, state.dateFormat) },
            context?.let { it.getErrorText(R.string.readid_document_number, state.documentNumberError, state.dateFormat) },
            context?.let { it.getErrorText(R.string.readid_date_of_birth, state.dateOfBirthError, state.dateFormat) },
            context?.let { it.getErrorText(R.string.readid_date_of_expiry, state.dateOfExpiryError, state.dateFormat) },
        ).takeIf(List<String>::isNotEmpty)?.joinToString()
    }

    /**
     * Focus is moved to the date of birth field only when it lacks focus and
     * isAccessibilityServiceEnabled() returns false, so a screen reader's focus stays where it is.
     */
    private fun appendDateSeparator() {
        if (!binding.etDateOfBirth.hasFocus() && !isAccessibilityServiceEnabled()) binding.etDateOfBirth.requestFocus()

        val dob = binding.etDateOfBirth.text.toString().plus(dateSeparator)

        // Texts longer than six characters after the separator is appended are dropped unchanged.
        // For example, with a one-character separator, five existing characters give six and are
        // accepted, but six existing characters give seven and are rejected.
        if (dob.length <= 6) {
            binding.etDateOfBirth.setText(dob)
            // Moves the cursor to the end so typing continues after the separator.
            binding.etDateOfBirth.setSelection(dob.length)
            announceError(binding.etDateOfBirth)
        }
    }
}
