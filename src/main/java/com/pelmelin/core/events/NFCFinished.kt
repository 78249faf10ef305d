package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the verification and reading processes in the NFC flow.
 *
 * @property result The result represents the reason behind the finishing.
 */
@Keep
class NFCFinished (
    result: String,
) : ReadIDEvent("nfc_finished") {
    init {
        // Free-form string. The VALUE_RESULT_ constants are the expected values.
        addAttribute(KEY_RESULT, result)
    }

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
