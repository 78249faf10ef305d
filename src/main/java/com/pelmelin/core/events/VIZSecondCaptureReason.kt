package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of a capturing in the VIZ flow.
 *
 * @property reason A reason represents why the second capture session was initiated.
 */
@Keep
class VIZSecondCaptureReason (reason: String) : ReadIDEvent("viz_second_capture_reason") {
    init {
        // Expected to be one of the VALUE_VIZ_SECOND_CAPTURE_REASON_ constants.
        addAttribute(KEY_REASON, reason)
    }

    val reason: String
        get() = getAttribute(KEY_REASON)!!
}
