/*
 * Records NFC-screen analytics events through a RemoteLogger created from the current session on
 * every call. Most events are only recorded. The exit-orientation and manual-key events also call
 * send, and timeouts send when the caller asks. restartAnalytics may switch LoggerConfiguration
 * off before creating a logger for the new session.
 */
package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.isClientServerSession
import nl.galtatia.logging.android.LoggerConfiguration
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.logging.data.Orientation
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The [LoggingRepository] is responsible for logging data with the [RemoteLogger].
 *
 * @property context The context used to create the [RemoteLogger]
 * @property readIDDataRepository the [ReadIDDataRepository] to get the [ReadIDSession] from
 */
@Keep
class LoggingRepository(
    private val context: Context,
    private val readIDDataRepository: ReadIDDataRepository
) {

    fun logNFCUXRedesign(value: Boolean) {
        logAndSend(send = false) { it.logNFCUXRedesign(value) }
    }

    fun logNFCTimeouts(nfcTimeouts: Int?, send: Boolean) {
        logAndSend(send = send) { it.logNFCTimeouts(nfcTimeouts) }
    }

    fun logNFCDeviceOrientationConfiguration(nfcDeviceOrientation: Int?) {
        logAndSend(send = false) { it.logNFCDeviceOrientationConfiguration(nfcDeviceOrientation) }
    }

    fun logNFCDeviceOrientationOnScreenEnter(initial: Orientation?, current: Orientation?) {
        // Both orientations are required; if either is null the event is dropped without logging.
        if (initial == null || current == null) {
            return
        }
        logAndSend(send = false) { it.logNFCDeviceOrientationOnScreenEnter(initial, current) }
    }

    fun logNFCDeviceOrientationPresented(nfcDeviceOrientationPresentedOnPSNoFound: Boolean) {
        logAndSend(send = false) {
            it.logNFCDeviceOrientationPresented(nfcDeviceOrientationPresentedOnPSNoFound)
        }
    }

    fun logNFCDeviceOrientationOnScreenExit(initial: Orientation?, current: Orientation?) {
        if (initial == null || current == null) {
            return
        }
        // Uses the default send = true, so this event is sent immediately.
        logAndSend { it.logNFCDeviceOrientationOnScreenExit(initial, current) }
    }

    fun logManualKeyUsed(manualKeyUsed: Boolean) {
        logAndSend { it.logManualKeyUsed(manualKeyUsed) }
    }

    fun logNFCDeviceOrientationOnTagFound(initial: Orientation?, current: Orientation?) {
        if (initial == null || current == null) {
            return
        }
        logAndSend(send = false) { it.logNFCDeviceOrientationOnTagFound(initial, current) }
    }

    fun restartAnalytics(readIDSession: ReadIDSession) {
        // Without a flow the method returns before any logger is created.
        val flow = readIDDataRepository.flow ?: return

        if (LoggerConfiguration.isEnabled && !flow.isClientServerSession()) {
            LogUtils.d("LoggingRepository", "Restart ReadID analytics")
        } else {
            // Client-server sessions, or logging that is already off, leave LoggerConfiguration
            // disabled; nothing in this class turns it back on.
            LoggerConfiguration.isEnabled = false
        }
        // Runs in both branches, using the session passed in rather than the stored one.
        RemoteLogger.create(context, readIDSession)
    }

    /**
     * send defaults to true; callers pass false to record an event without sending.
     */
    private fun logAndSend(send: Boolean = true, logAction: (RemoteLogger) -> Unit) {
        // A logger is created for each call from the stored session, which may be null.
        val logger = RemoteLogger.create(context, readIDDataRepository.readIDSession)
        logAction(logger)
        if (send) {
            logger.send()
        }
    }
}
