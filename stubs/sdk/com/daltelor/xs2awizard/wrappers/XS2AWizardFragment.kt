// Stand-in for the bank-transfer wizard library's fragment (the XS2A wizard, not served by any
// registry under this package): only the members the app calls. It walks its steps (bank account,
// online-banking login, confirmation) without a bank behind it, checks what it can check locally
// (IBAN check digits, filled-in login) and reports to the host's XS2AWizardCallbackListener through
// the fragment-result API: each step, back, errors, abort and the finished transaction.
package com.daltelor.xs2awizard.wrappers

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.daltelor.xs2awizard.components.XS2AWizardCallbackListener
import com.daltelor.xs2awizard.components.XS2AWizardError
import com.daltelor.xs2awizard.components.XS2AWizardLanguage
import com.daltelor.xs2awizard.components.XS2AWizardStep
import com.daltelor.xs2awizard.components.theme.XS2ATheme
import com.daltelor.xs2awizard.components.theme.styles.ParagraphStyle
import com.daltelor.xs2awizard.form.FormLineData
import com.daltelor.xs2awizard.form.LogoLineData
import com.daltelor.xs2awizard.form.ParagraphLineData
import java.math.BigInteger
import java.util.UUID

/** One result key per event kind, so an event not yet delivered is not replaced by another kind. */
private val EVENTS = listOf("step", "back", "abort", "network", "finish", "error")
private fun requestKey(event: String) = "com.daltelor.xs2awizard.$event"

class XS2AWizardFragment @JvmOverloads constructor(
    sessionKey: String = "",
    backendURL: String? = null,
    private val theme: XS2ATheme? = null,
    private val logo: Int? = null,
    language: XS2AWizardLanguage = XS2AWizardLanguage.EN,
    enableScroll: Boolean = true,
    enableBackButton: Boolean = true,
    enableAutomaticRetry: Boolean = true,
) : Fragment() {

    init {
        arguments = bundleOf(
            "sessionKey" to sessionKey, "language" to language.name,
            "scroll" to enableScroll, "back" to enableBackButton,
        )
    }

    private var step = XS2AWizardStep.BANK
    private var iban = ""
    private var error: String? = null
    private val texts by lazy { if (language() == XS2AWizardLanguage.DE) GERMAN else ENGLISH }

    private fun language() =
        XS2AWizardLanguage.fromString(requireArguments().getString("language").orEmpty()).conformToSupportedLanguage()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        theme?.let { content.setBackgroundColor(it.backgroundColor.color) }
        return if (requireArguments().getBoolean("scroll")) ScrollView(requireContext()).apply { addView(content) } else content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (requireArguments().getString("sessionKey").isNullOrBlank()) {
            report("error", "error" to "TechError", "recoverable" to false)
            error = texts.getValue("noSession")
        }
        show(step)
    }

    private fun show(next: XS2AWizardStep) {
        step = next
        val content = (view as? ScrollView)?.getChildAt(0) as? LinearLayout ?: view as LinearLayout
        content.removeAllViews()
        val lines = mutableListOf<FormLineData>(LogoLineData())
        val name = step.name.lowercase()
        lines += ParagraphLineData(texts.getValue("${name}Text").format(maskedIban()), texts.getValue("${name}Title"))
        error?.let { lines += ParagraphLineData(it, null, "error") }
        lines.forEach { content.addView(render(it)) }
        when (step) {
            XS2AWizardStep.BANK -> content.addView(input("iban", InputType.TYPE_CLASS_TEXT))
            XS2AWizardStep.CREDENTIALS -> {
                content.addView(input("user", InputType.TYPE_CLASS_TEXT))
                content.addView(input("pin", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD))
            }
            XS2AWizardStep.CONFIRM -> Unit
        }
        content.addView(button("next", if (step == XS2AWizardStep.CONFIRM) "confirm" else "next") { submit(content) })
        if (requireArguments().getBoolean("back") && step != XS2AWizardStep.BANK) {
            content.addView(button("back", "back") { report("back"); error = null; show(XS2AWizardStep.entries[step.ordinal - 1]) })
        }
        content.addView(button("abort", "abort") { report("abort") })
        report("step", "step" to step.name)
    }

    private fun submit(content: View) {
        fun field(name: String) = content.findViewWithTag<EditText>("xs2a_input_$name").text.toString().trim()
        error = when (step) {
            XS2AWizardStep.BANK -> if (isValidIban(field("iban"))) null.also { iban = field("iban").replace(" ", "") } else "badIban"
            XS2AWizardStep.CREDENTIALS -> if (field("user").isEmpty() || field("pin").isEmpty()) "badLogin" else null
            XS2AWizardStep.CONFIRM -> return report("finish", "transactionId" to UUID.randomUUID().toString())
        }?.let { texts.getValue(it) }
        if (error != null) report("error", "error" to "ValidationFailed", "recoverable" to true)
        show(if (error != null) step else XS2AWizardStep.entries[step.ordinal + 1])
    }

    private fun render(line: FormLineData): View = when (line) {
        is LogoLineData -> ImageView(requireContext()).apply { logo?.let { setImageResource(it) } }
        is ParagraphLineData -> TextView(requireContext()).apply {
            text = listOfNotNull(line.title, line.text).joinToString("\n")
            theme?.let { t ->
                setTextColor(t.textColor.color)
                paragraphStyle(t, line.severity)?.let { setBackgroundColor(it.backgroundColor.color); setTextColor(it.textColor.color) }
            }
            if (line.severity != null) tag = "xs2a_${line.severity}"
        }
        else -> View(requireContext())
    }

    private fun paragraphStyle(theme: XS2ATheme, severity: String?): ParagraphStyle? = when (severity) {
        "error" -> theme.errorParagraphStyle
        "info" -> theme.infoParagraphStyle
        "warning" -> theme.warningParagraphStyle
        else -> null
    }

    private fun input(name: String, type: Int) = EditText(requireContext()).apply {
        tag = "xs2a_input_$name"
        hint = texts.getValue(name)
        inputType = type
    }

    private fun button(name: String, label: String, onClick: () -> Unit) = Button(requireContext()).apply {
        tag = "xs2a_$name"
        text = texts.getValue(label)
        theme?.let {
            val style = if (name == "next") it.submitButtonStyle else if (name == "back") it.backButtonStyle else it.abortButtonStyle
            setBackgroundColor(style.backgroundColor.color)
            setTextColor(style.textColor.color)
        }
        setOnClickListener { onClick() }
    }

    private fun maskedIban() = if (iban.length > 4) "•••• " + iban.takeLast(4) else iban

    private fun report(event: String, vararg values: Pair<String, Any?>) =
        parentFragmentManager.setFragmentResult(requestKey(event), bundleOf(*values))

    internal companion object {
        /** ISO 13616: country, two check digits, up to 30 letters/digits; the number mod 97 is 1. */
        fun isValidIban(input: String): Boolean {
            val iban = input.replace(" ", "").uppercase()
            if (!iban.matches(Regex("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}"))) return false
            val digits = (iban.drop(4) + iban.take(4)).map { if (it.isDigit()) "$it" else "${it - 'A' + 10}" }.joinToString("")
            return BigInteger(digits).mod(BigInteger.valueOf(97)) == BigInteger.ONE
        }

        private val ENGLISH = mapOf(
            "bankTitle" to "Your bank", "bankText" to "Enter the IBAN of the account you pay from.",
            "credentialsTitle" to "Online banking login", "credentialsText" to "Log in to %s with your online banking name and PIN.",
            "confirmTitle" to "Confirm", "confirmText" to "Pay from %s?",
            "iban" to "IBAN", "user" to "Login name", "pin" to "PIN",
            "next" to "Next", "confirm" to "Confirm", "back" to "Back", "abort" to "Abort",
            "badIban" to "This IBAN is not valid.", "badLogin" to "Enter your login name and PIN.",
            "noSession" to "The bank transfer could not be started.",
        )
        private val GERMAN = mapOf(
            "bankTitle" to "Ihre Bank", "bankText" to "Geben Sie die IBAN des Kontos ein, von dem Sie zahlen.",
            "credentialsTitle" to "Online-Banking-Login", "credentialsText" to "Melden Sie sich für %s mit Ihrem Online-Banking-Namen und Ihrer PIN an.",
            "confirmTitle" to "Bestätigen", "confirmText" to "Zahlung von %s?",
            "iban" to "IBAN", "user" to "Login-Name", "pin" to "PIN",
            "next" to "Weiter", "confirm" to "Bestätigen", "back" to "Zurück", "abort" to "Abbrechen",
            "badIban" to "Diese IBAN ist ungültig.", "badLogin" to "Geben Sie Ihren Login-Namen und Ihre PIN ein.",
            "noSession" to "Die Überweisung konnte nicht gestartet werden.",
        )
    }
}

/** Delivers the wizard's events hosted by this FragmentManager to [listener] while [owner] is started. */
fun FragmentManager.setXs2aCallbacks(owner: LifecycleOwner, listener: XS2AWizardCallbackListener) {
    for (event in EVENTS) setFragmentResultListener(requestKey(event), owner) { _, result ->
        when (event) {
            "step" -> listener.onStep(XS2AWizardStep.valueOf(result.getString("step")!!))
            "back" -> listener.onBack()
            "abort" -> listener.onAbort()
            "network" -> listener.onNetworkError()
            "finish" -> listener.onFinish(result.getString("transactionId"))
            "error" -> listener.onError(error(result.getString("error"), result.getBoolean("recoverable")))
        }
    }
}

private fun error(name: String?, recoverable: Boolean): XS2AWizardError = when (name) {
    "TechError" -> XS2AWizardError.TechError(recoverable)
    "ValidationFailed" -> XS2AWizardError.ValidationFailed(recoverable)
    else -> XS2AWizardError.Other(recoverable)
}
