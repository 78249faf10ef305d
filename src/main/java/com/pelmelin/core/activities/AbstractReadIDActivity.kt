/*
 * Hosts the ID-reading flow: before the platform onCreate it sets up the service locator and
 * screenshot policy, then opens the view model's starting fragment on a fresh start and copies
 * optional feature flags from the launching intent into ReadIDData. Rotation recreates the
 * activity unless a visible fragment opts out, NFC tag intents may raise a styled remove-document
 * dialog, and finishing tears down the service locator.
 */
package com.pelmelin.core.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.fragments.ConfigurableRotationFragment
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.setSecure
import com.pelmelin.core.viewmodels.ReadIDViewModel
import java.util.Locale

sealed class AbstractReadIDActivity : BaseActivity() {

    private val viewModel: ReadIDViewModel by viewModels()
    private var dialog: AlertDialog? = null

    override fun getLanguage(): String? {
        return ReadIDData.getFlow()?.language
    }

    override fun getUIResources(): UIResources {
        return viewModel.getUIResources()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A visible fragment that cannot be recreated on rotation blocks the recreation
        val canRotateWithViewRecreation = supportFragmentManager.fragments.any {
            it.isVisible && it is ConfigurableRotationFragment && !it.canRotateWithViewRecreation
        }

        if (!canRotateWithViewRecreation && !isNothingDevice()) {
            recreate()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which is where restored fragments are re-created; the second
        // argument is true only on a fresh start.
        ServiceLocator.init(this, savedInstanceState == null)
        // The secure flag is on unless the view model allows screenshots.
        window?.setSecure(!viewModel.allowScreenshots)
        super.onCreate(savedInstanceState)
        viewModel.preloadDeviceNFCLocation()
        // After a restore the fragment manager already holds the fragments, so the starting
        // fragment is opened only on a fresh start; with none available the activity finishes.
        if (savedInstanceState == null) {
            viewModel.getStartingFragment()?.let {
                goTo(it, true, null)
            } ?: run { finish() }
        }

        // Each flag is written only when its extra is present, so an absent extra keeps the
        // current ReadIDData value instead of forcing false.
        if (intent.hasExtra("use_vulkan")) {
            ReadIDData.setUseVulkan(intent.getBooleanExtra("use_vulkan", false))
        }

        if (intent.hasExtra("use_nfc_ux_redesign")) {
            ReadIDData.setUseNfcUXRedesign(intent.getBooleanExtra("use_nfc_ux_redesign", false))
        }

        if (intent.hasExtra("use_video_animations")) {
            ReadIDData.useVideoAnimations = intent.getBooleanExtra("use_video_animations", false)
        }

        if (intent.hasExtra("use_compose_animation")) {
            ReadIDData.useComposeAnimations = intent.getBooleanExtra("use_compose_animation", false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    override fun onNewIntent(intent: Intent) {
        LogUtils.i("ReadIDActivity", "On new intent")
        super.onNewIntent(intent)
        // Only tag-discovered intents can raise the dialog, and only when the view model asks for
        // it.
        if (intent.action == NfcAdapter.ACTION_TAG_DISCOVERED &&
            viewModel.shouldShowRemoveDocumentDialog()) {
            showRemoveDocumentDialog()
        }
    }

    override fun finish(finishTask: Boolean) {
        super.finish(finishTask)
        // Pairs with the init call in onCreate.
        ServiceLocator.destroy()
    }

    override fun shouldShowStatusBarInLandscapeMode(): Boolean {
        return viewModel.shouldShowStatusBarInLandscapeMode()
    }

    private fun dismissDialog() {
        // Dismisses only a showing dialog of a live activity; the reference is cleared in every
        // case.
        dialog?.takeIf { it.isShowing && !isDestroyed && !isFinishing }?.dismiss()
        dialog = null
    }

    private fun isNothingDevice(): Boolean {
        // Locale.ROOT keeps lowercasing independent of the device locale, so "Nothing" becomes
        // "nothing".
        return Build.MANUFACTURER.lowercase(Locale.ROOT) == "nothing"
    }

    private fun showRemoveDocumentDialog() {
        // The kept dialog reference makes repeated tag events show at most one dialog at a time.
        dialog?.let {
            if (it.isShowing) {
                return
            }
        }
        val uiResources = viewModel.getUIResources()
        val newDialog = AlertDialog.Builder(this, R.style.readid_dialog_theme)
            .setMessage(R.string.readid_remove_document_message)
            .setPositiveButton(R.string.readid_ok, null)
            .create()
        dialog = newDialog

        val activity = this

        // Colours are applied on show because the message view and buttons are only available from
        // the dialog once it is shown.
        newDialog.setOnShowListener { di ->
            newDialog.findViewById<TextView?>(android.R.id.message)?.apply {
                setTextColor(uiResources.get(activity, UIResources.ReadIDColor.DIALOG_TEXT_COLOR))
            }

            newDialog.window?.findViewById<View>(android.R.id.content)?.apply {
                setBackgroundColor(uiResources.get(activity, UIResources.ReadIDColor.DIALOG_BACKGROUND_COLOR))
            }

            newDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                setTextColor(uiResources.get(activity, UIResources.ReadIDColor.DIALOG_BUTTON_TEXT_COLOR))
            }

        }

        newDialog.show()
    }

}
