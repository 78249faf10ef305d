/*
 * Sizes the top and bottom spacer views to the combined system-bar, keyboard and cutout insets,
 * and pads the view by the side insets.
 */
package app.idnow.support

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import app.res.ViewIds

object ViewInsets {
    @JvmStatic
    fun setupInsets(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            applyInsets(v, windowInsets)
            // Consuming the insets keeps them from reaching child views.
            WindowInsetsCompat.CONSUMED
        }
        // Posting lets the root insets be read once the view is attached. If they are still null,
        // let skips the step.
        view.post { applyRootInsets(view) }
    }

    fun applyRootInsets(view: View) {
        ViewCompat.getRootWindowInsets(view.rootView)?.let {
            applyInsets(view, it)
        }
    }

    fun applyInsets(
        view: View,
        insets: WindowInsetsCompat
    ) {
        val inset =
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.displayCutout())
        view.findViewById<View>(ViewIds.topInsetSpacer)?.apply {
            layoutParams = layoutParams.apply {
                height = inset.top // status bar + display cutout height
            }
        }

        view.findViewById<View>(ViewIds.bottomInsetSpacer)?.apply {
            layoutParams = layoutParams.apply {
                height = inset.bottom // navigation bar or keyboard height
            }
        }

        // Vertical padding stays zero because the spacers take that space.
        view.setPadding(inset.left, 0, inset.right, 0)
    }
}
