package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of an document selection screen.
 *
 * @property result A result represents the reason behind the finishing.
 */
@Keep
class DocumentSelectionFinished (result: String) : ReadIDEvent("document_selection_finished") {
    init {
        // Stored as given. Callers are expected to pass one of the VALUE_RESULT_ constants.
        addAttribute(KEY_RESULT, result)
    }

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
