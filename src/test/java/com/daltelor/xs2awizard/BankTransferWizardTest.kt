package com.daltelor.xs2awizard

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.daltelor.xs2awizard.components.XS2AWizardCallbackListener
import com.daltelor.xs2awizard.components.XS2AWizardError
import com.daltelor.xs2awizard.components.XS2AWizardLanguage
import com.daltelor.xs2awizard.components.XS2AWizardStep
import com.daltelor.xs2awizard.wrappers.XS2AWizardFragment
import com.daltelor.xs2awizard.wrappers.setXs2aCallbacks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A bad IBAN is reported to the listener as a recoverable validation error and the bank step stays. */
@RunWith(RobolectricTestRunner::class)
class BankTransferWizardTest {
    private val events = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val wizard = XS2AWizardFragment("session-key", null, null, null, XS2AWizardLanguage.EN, true, true, true)

    init {
        activity.supportFragmentManager.setXs2aCallbacks(activity, object : XS2AWizardCallbackListener {
            override fun onFinish(transactionId: String?) { events += "finish" }
            override fun onStep(step: XS2AWizardStep) { events += step.name }
            override fun onBack() { events += "back" }
            override fun onError(xs2aWizardError: XS2AWizardError) { events += "error ${xs2aWizardError.javaClass.simpleName}" }
            override fun onAbort() { events += "abort" }
            override fun onNetworkError() { events += "network" }
        })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, wizard).commitNow()
    }

    private fun type(field: String, text: String) = wizard.requireView().findViewWithTag<EditText>("xs2a_input_$field").setText(text)

    private fun press(button: String) {
        wizard.requireView().findViewWithTag<Button>("xs2a_$button").performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun badIbanIsReportedThenAbort() {
        type("iban", "DE89 3704 0044 0532 0130 01")
        press("next")
        press("abort")
        assertEquals(listOf("BANK", "error ValidationFailed", "BANK", "abort"), events)
    }
}
