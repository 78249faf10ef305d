package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * An event that represents the finish of an animation in the VIZ flow.
 *
 * @property method A method determines what caused the animation to be replaced with another occurrence.
 * @property result The result represents the reason behind the finishing.
 */
@Keep
class VIZAnimationFinished @JvmOverloads constructor(result: String, method: String? = null) : ReadIDEvent("viz_animation_finished") {
    /**
     * Mirrors NFCAnimationFinished. The method is recorded only when provided, as "auto" or
     * "button".
     */
    init {
        addAttribute(KEY_RESULT, result)
        method?.let {
            addAttribute(KEY_METHOD, it)
        }
    }

    /**
     * Null when no method was passed.
     */
    val method: String?
        get() = getAttribute(KEY_METHOD)

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
