/*
 * Shows one themed AlertDialog at a time on the activity's UI thread and recolors its title,
 * message, background and buttons from UIResources. showDialog first closes the earlier dialog
 * through dismissDialog. It then keeps the new dialog in currentDialog, so later dismissDialog and
 * isShowing calls act on it. Colors are applied only once the dialog's views exist, from its show
 * listener.
 */
package com.pelmelin.core.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor

internal class ThemedDialogHelper {
    /**
     * The single dialog this helper tracks: replaced on each successful showDialog and cleared by
     * every dismissDialog call.
     */
    private var currentDialog: AlertDialog? = null

    fun showDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        @StringRes positiveButtonResId: Int,
        positiveButtonListener: DialogInterface.OnClickListener?,
        @StringRes negativeButtonResId: Int,
        negativeButtonListener: DialogInterface.OnClickListener?,
        @StringRes neutralButtonResId: Int,
        neutralButtonListener: DialogInterface.OnClickListener?,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?,
        resources: UIResources
    ) {
        // A null activity makes the call do nothing; otherwise all work runs on the UI thread, so
        // callers may be on any thread.
        activity?.runOnUiThread {
            // A finishing or destroyed activity can't host a dialog window, so nothing is built
            // and currentDialog keeps its earlier value.
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread

            // Closing the earlier dialog first keeps at most one tracked dialog on screen.
            dismissDialog(activity)

            val builder: AlertDialog.Builder = AlertDialog.Builder(
                activity,
                R.style.readid_dialog_theme
            )
                .setTitle(title)
                .setMessage(message)

            // A resource id of 0 leaves that button out; for example, passing 0 for negative and
            // neutral gives a dialog with only a positive button.
            if (positiveButtonResId != 0) {
                builder.setPositiveButton(positiveButtonResId, positiveButtonListener)
            }
            if (negativeButtonResId != 0) {
                builder.setNegativeButton(negativeButtonResId, negativeButtonListener)
            }
            if (neutralButtonResId != 0) {
                builder.setNeutralButton(neutralButtonResId, neutralButtonListener)
            }
            builder.setCancelable(cancelable)
            // The cancel listener is attached only when the dialog is cancelable; for a
            // non-cancelable dialog it is ignored.
            if (cancelable) {
                builder.setOnCancelListener(cancelListener)
            }

            val dialog = builder.create()
            currentDialog = dialog

            // Title, message, content and button views only exist after the dialog is shown, so
            // the colors are set here rather than on the builder.
            dialog.setOnShowListener { di ->
                dialog.findTitleView()?.setTextColor(resources[activity, ReadIDColor.DIALOG_TEXT_COLOR])
                dialog.findViewById<TextView?>(android.R.id.message)?.setTextColor(resources[activity, ReadIDColor.DIALOG_TEXT_COLOR])
                dialog.window?.findViewById<View?>(android.R.id.content)
                    ?.setBackgroundColor(
                        resources[activity, ReadIDColor.DIALOG_BACKGROUND_COLOR]
                    )
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(resources[activity, ReadIDColor.DIALOG_BUTTON_TEXT_COLOR])
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(resources[activity, ReadIDColor.DIALOG_BUTTON_TEXT_COLOR])
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(resources[activity, ReadIDColor.DIALOG_BUTTON_TEXT_COLOR])
            }

            dialog.show()
        }
    }

    // The title view has no public accessor, so it is looked up by its resource name.
    fun AlertDialog.findTitleView(): TextView? {
        // getIdentifier returns 0 when no id of that name exists in the app's package, so only a
        // positive id is looked up.
        @IdRes val alertTitleId: Int =
            context.resources.getIdentifier("alertTitle", "id", context.packageName)
        if (alertTitleId > 0) {
            return findViewById<TextView>(alertTitleId)
        }
        return null
    }

    fun dismissDialog(activity: Activity?) {
        // Dismisses only a dialog that is up while the activity is still alive, but clears the
        // reference in every case, so isShowing reports false afterwards.
        if (currentDialog != null && currentDialog!!.isShowing && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            currentDialog!!.dismiss()
        }
        currentDialog = null
    }

    val isShowing: Boolean
        get() = currentDialog != null && currentDialog!!.isShowing
}
