package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the start of the verification process.
 *
 * @property method A method represents where the verification will be done - on device or by server. Possible values are `local` / `remote`.
 */
@Keep
class NFCVerificationProcessStarted (method: String) : ReadIDEvent("nfc_verification_process_started") {
    init {
        // Expected as "local" or "remote". This is the same key the matching finished event uses.
        addAttribute(KEY_METHOD, method)
    }

    val method: String
        get() = getAttribute(KEY_METHOD)!!
}
