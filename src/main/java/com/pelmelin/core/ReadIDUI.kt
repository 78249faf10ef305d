/*
 * Serves as the static entry point that host apps use to start a document-reading screen and
 * collect its outcome. createIntent first checks that the optional modules a Flow needs can be
 * loaded and that its manual-input and access-control settings fit together. It then wipes
 * ReadIDData, stores the flow, its session and any NFC key there, and picks an activity class by
 * screen orientation. Results and failures are later read back from that same ReadIDData store, so
 * createIntent must run before the screen is launched, and the getters return whatever the last
 * flow left behind. The foreground-dispatch pair routes NFC tag intents to the given activity
 * while it is in front.
 */
package com.pelmelin.core

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.Keep

import com.pelmelin.core.activities.AllOrientationsReadIDActivity
import com.pelmelin.core.activities.InheritOrientationsReadIDActivity
import com.pelmelin.core.activities.LandscapeOnlyReadIDActivity
import com.pelmelin.core.activities.PortraitOnlyReadIDActivity
import com.pelmelin.core.configuration.AccessControlOption
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.ScreenOrientation
import com.pelmelin.core.exceptions.NFCNotSupportedException
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure
import com.pelmelin.core.utils.isClientServerSession
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NfcUtils
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.mrz.fragments.VIZNavigationHelper
import com.pelmelin.nfc.fragments.NFCNavigationHelper

import app.nfc.client.MRTDSessionManager

import java.lang.reflect.InvocationTargetException

import nl.galtatia.ocr.vizcapture.api.VIZCaptureView

@Keep
object ReadIDUI {
    private const val TAG = "ReadIDUI"

    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity): Unit = try {
        LogUtils.i(TAG, "Enable foreground dispatcher")

        val nfcAdapter = NfcUtils.getNfcAdapter(activity.applicationContext)

        if (nfcAdapter != null) {
            val intent: Intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // The mutable flag lets the NFC system add the tag extras to the pending intent when
            // it fires.
            val flags: Int = PendingIntent.FLAG_MUTABLE
            val pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags)

            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null)
        } else {
            LogUtils.e(TAG, "Unable to enable foreground dispatcher! NfcAdapter == null")
        }
    } catch (exception: IllegalStateException) {
        LogUtils.e(TAG, exception.message)
    }

    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity) = try {
        LogUtils.i(TAG, "Disable foreground dispatcher")

        val nfcAdapter = NfcUtils.getNfcAdapter(activity.applicationContext)

        if (nfcAdapter != null) {
            @Suppress("DEPRECATION")
            nfcAdapter.disableForegroundDispatch(activity)
        } else {
            LogUtils.e(TAG, "Unable to disable foreground dispatcher! NfcAdapter == null")
        }
    } catch (exception: IllegalStateException) {
        LogUtils.e(TAG, exception.message)
    }

    /**
     * Creates a new [Intent] to open the ReadID activity matching the screen orientation of the provided [Flow].
     */
    @JvmStatic
    fun createIntent(context: Context, flow: Flow): Intent {
        // Check runtime dependencies
        checkClientServerDependencies(flow)
        checkClientOnlyDependencies(flow)
        checkVizDependencies(flow)
        checkNfcDependencies(flow, context)

        // Check invalid combination of AccessControlOption.BAC_ONLY and enabled CAN manual input
        if (flow is NFCWithAccessControlFlowInterface) {
            val manualInputMode = flow.manualInputMode
            val canCanBeProvided = manualInputMode == ManualInputMode.CAN_ONLY || manualInputMode == ManualInputMode.ALL

            if (canCanBeProvided && (flow as NFCFlowInterface).accessControlOption == AccessControlOption.BAC_ONLY) {
                throw IllegalArgumentException("Manual input for CAN cannot be enabled in combination with AccessControlOption.BAC_ONY!")
            }
        }

        // Clear any previous results
        clearAllData()
        // Store the flow and its session
        ReadIDData.setFlow(flow)
        ReadIDData.readIDSession = flow.readIDSession

        // Only NFC-only flows carry document info and an access key up front; for other flows
        // these stay as clearAllData left them.
        if (flow is NFCOnlyFlowInterface) {
            ReadIDData.documentInfo = flow.documentInfo
            ReadIDData.setNFCAccessKey(flow.getNFCAccessKey())
        }

        // Devices made by Nothing get the portrait-only activity instead of a rotating one.
        val isNothingPhone = Build.MANUFACTURER.lowercase() == "nothing"

        // Find the appropriate Activity for our orientation
        val activity = when (flow.screenOrientation) {
            // The when covers every ScreenOrientation value; on the manufacturer matched above,
            // ALLOW_ALL and INHERIT both fall back to the portrait activity, while the two fixed
            // orientations are used unchanged on every device.
            ScreenOrientation.PORTRAIT_ONLY -> PortraitOnlyReadIDActivity::class.java
            ScreenOrientation.LANDSCAPE_ONLY -> LandscapeOnlyReadIDActivity::class.java
            ScreenOrientation.ALLOW_ALL -> if (isNothingPhone) PortraitOnlyReadIDActivity::class.java else AllOrientationsReadIDActivity::class.java
            ScreenOrientation.INHERIT -> if (isNothingPhone) PortraitOnlyReadIDActivity::class.java else InheritOrientationsReadIDActivity::class.java
        }

        // Create Intent with context and activity class
        return Intent(context, activity)
    }

    @JvmStatic
    fun getFailure(): Failure? {
        return ReadIDData.getFailure()
    }

    @JvmStatic
    fun <T : BaseResult> getResult(clazz: Class<T>, intent: Intent?): T? {
        return ReadIDData.getResult(clazz)
    }

    @JvmStatic
    fun clearAllData() {
        ReadIDData.readIDSession = null
        ReadIDData.resetData(true, true)
    }

    /**
     * Init engine in advance.
     */
    @JvmStatic
    fun initEngine(context: Context?) {
        // Calls the engine init reflectively, by the class and method names held in
        // ReflectionUtils. An exception thrown by the init method itself arrives wrapped in
        // InvocationTargetException and is only logged as a warning, so a failed warm-up does not
        // reach the caller, while other reflection errors still propagate.
        try {
            ReflectionUtils.invokeStaticMethod<Unit>(ReflectionUtils.CLASS_VIZ_CAPTURE_VIEW, ReflectionUtils.METHOD_VIZ_CAPTURE_VIEW_INIT_ENGINE, arrayOf(Context::class.java), arrayOf(context))
        } catch (e: InvocationTargetException) {
            LogUtils.w(TAG, "Unable to init ReadID engine!", e)
        }
    }

    /**
     * Referencing MRTDSessionManager makes the runtime load it; a ClassNotFoundException is
     * rethrown as an IllegalStateException that names the dependency to add.
     */
    private fun checkClientServerDependencies(flow: Flow) {
        if (flow.isClientServerSession()) {
            try {
                MRTDSessionManager
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("Could not find iddoc-connector dependency. Add dependency: nl.galtatia.nfcjmrtd:iddoc-connector")
            }
        }
    }

    private fun checkVizDependencies(flow: Flow) {
        if (flow is VIZFlowInterface) {
            try {
                VIZNavigationHelper
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("Could not find ReadID UI VIZ dependency. Add dependency: com.pelmelin:readid-ui-viz")
            }
        }
    }

    /**
     * The inverse of the client-server check: flows that verify locally need the verifier class,
     * looked up by name. The message also lists the settings that switch the flow to client-server
     * mode instead.
     */
    private fun checkClientOnlyDependencies(flow: Flow) {
        if (!flow.isClientServerSession()) {
            try {
                Class.forName("nl.galtatia.mrtd.verifier.MRTDVerifierImpl")
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("Could not find verifier dependency. Add nl.galtatia.mrtd:galtatia-mrtd-verifier-android dependency, or set Flow.accessKey, Flow.oAuthToken or Flow.readIDSession (from the previous flow result) to use the SDK as client-server variant.")
            }
        }
    }

    /**
     * Example: an NFC flow with VIZ fallback on a device without NFC passes the first check, since
     * it can fall back to VIZ, but it still needs the NFC UI module in the second check.
     */
    private fun checkNfcDependencies(flow: Flow, context: Context) {
        // checks the case of having chip support included, but not having support for nfc
        if (flow is NFCFlowInterface && flow !is NFCWithVIZFallbackFlowInterface && !NfcUtils.isNfcSupported(context)) {
            throw NFCNotSupportedException()
        }

        // checks the case of having chip support not being included
        if (flow is NFCFlowInterface) {
            try {
                NFCNavigationHelper
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("Could not find ReadID UI NFC dependency. Add dependency: com.pelmelin:readid-ui-nfc")
            }
        }
    }
}
