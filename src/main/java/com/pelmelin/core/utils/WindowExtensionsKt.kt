package com.pelmelin.core.utils

import android.view.Window
import android.view.WindowManager

/**
 * Sets security state for the window, [secure] parameter controls whether or not the window content
 * should be preventing from taking [Screenshots](https://developer.android.com/guide/topics/media/screenshots) or [screen recordings](https://developer.android.com/guide/topics/media/screen-recording).
 *
 * @receiver [Window] which is required to set security state
 * @param secure states whether or not the window content should be secured which is applied to the [android.view.WindowManager.LayoutParams.FLAG_SECURE]
 */
fun Window.setSecure(secure: Boolean) {
    if (secure) {
        // The mask limits the change to FLAG_SECURE, so other window flags are kept.
        setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    } else {
        // Removes only FLAG_SECURE and leaves the other flags unchanged.
        clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
