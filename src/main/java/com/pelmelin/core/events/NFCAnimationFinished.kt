package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of an animation in the NFC flow.
 *
 * @property method A method determines what caused the animation to be replaced with another occurrence.
 * @property result The result represents the reason behind the finishing.
 */
@Keep
class NFCAnimationFinished @JvmOverloads constructor(result: String, method: String? = null) : ReadIDEvent("nfc_animation_finished") {
    /**
     * Result is always present. Method is stored only when supplied.
     */
    init {
        addAttribute(KEY_RESULT, result)
        // A null method adds no key, so the getter returns null rather than a stored empty value.
        method?.let {
            addAttribute(KEY_METHOD, it)
        }
    }

    val method: String?
        get() = getAttribute(KEY_METHOD)

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
