package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of an result screen in the NFC flow.
 *
 * @property result The result represents the reason behind the finishing.
 */
@Keep
class NFCResultFinished (result: String) : ReadIDEvent("nfc_result_finished") {
    init {
        // Stored as given from the VALUE_RESULT_ set.
        addAttribute(KEY_RESULT, result)
    }

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
