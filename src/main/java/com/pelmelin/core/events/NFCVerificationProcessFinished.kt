package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of verification process.
 *
 * @property method A method represents where the verification was done - on device or by server.
 * @property result The result represents the reason behind the finishing.
 */
@Keep
class NFCVerificationProcessFinished (result: String, method: String) : ReadIDEvent("nfc_verification_process_finished") {
    /**
     * Both attributes are required here, unlike the animation events where method is optional.
     */
    init {
        addAttribute(KEY_RESULT, result)
        // Expected as "local" or "remote".
        addAttribute(KEY_METHOD, method)
    }

    val method: String
        get() = getAttribute(KEY_METHOD)!!

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
