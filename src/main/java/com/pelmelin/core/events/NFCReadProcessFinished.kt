package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of reading process.
 *
 * @property result The result represents the reason behind the finishing.
 * @property reason A reason represents why the result is moving to `failed` case or why the process was stopped.
 */
@Keep
class NFCReadProcessFinished @JvmOverloads constructor(
    result: String,
    reason: String? = null,
) : ReadIDEvent("nfc_read_process_finished") {
    init {
        addAttribute(KEY_RESULT, result)
        // Omitted when null, typically for non-failed results. Reason values are the
        // VALUE_NFC_REASON_ constants.
        reason?.let {
            addAttribute(KEY_REASON, it)
        }
    }

    /**
     * Null when the event was built without a reason.
     */
    val reason: String?
        get() = getAttribute(KEY_REASON)

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
