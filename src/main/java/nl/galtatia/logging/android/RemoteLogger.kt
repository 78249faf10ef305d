/*
 * Builds a log message from host app, device and network country data and posts it in the
 * background. The companion's create shares one LogMessage per ReadIDSession by keeping it in the
 * session's internal state, wrapped in SerializableLogMessage. It then fills that message through
 * the ReadIdLogBase overloads. send hands the message to a thread pool, which gives it to
 * LogPoster and, when the session is an AnalyticsSender, to that sender too. Each gathering step
 * catches its own exceptions and logs them as warnings, so one failed lookup does not stop the
 * rest.
 */
package nl.galtatia.logging.android

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.Keep
import logposting.LogPoster
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import logging.base.ReadIdLogBase
import nl.galtatia.iddoc.connector.api.AnalyticsSender
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy

@Keep
class RemoteLogger internal constructor(
    readIDSession: ReadIDSession?,
    logMessage: LogMessage,
    private val threadPool: ExecutorService,
    private val logPoster: LogPoster
) : ReadIdLogBase(logMessage, readIDSession) {

    /**
     * Used by create; each logger made this way gets its own cached thread pool and LogPoster.
     */
    private constructor(readIDSession: ReadIDSession?, logMessage: LogMessage) :
        this(
            readIDSession,
            logMessage,
            Executors.newCachedThreadPool(),
            LogPoster()
        )
    @Keep
    fun increaseVizStartupCount(context: Context) {
        // The file name and key here must match the ones read back in logApp, or the logged count
        // stays at 0.
        val prefs = context.getSharedPreferences("readid_preferences", Context.MODE_PRIVATE)
        val count = prefs.getInt("viz_startup_count", 0)

        val editor = prefs.edit()
        editor.putInt("viz_startup_count", count + 1)
        // apply updates the in-memory value at once, so logApp on the next line already sees the
        // new count, for example 3 becomes 4 and 4 is logged.
        editor.apply()

        logApp(context)
    }

    /**
     * Retrieves the log message from the read id session and creates a RemoteLogger instance. When no log
     * message is available in the read id session, a new one is created and assigned to the session
     * for future retrieval.
     * The host app, the device and the network country are logged automatically.
     */
    @Keep
    companion object {
        private const val TAG = "RemoteLogger"
        private const val LOG_MESSAGE_KEY = "LogMessage"

        @Keep
        @JvmStatic
        fun create(context: Context, readIDSession: ReadIDSession?): RemoteLogger {
            // A null session gives a fresh message that no later call can find again.
            val logMessage = getLogMessageFromReadIDSession(readIDSession)
            val remoteLogger = RemoteLogger(readIDSession, logMessage)

            // The three steps below each catch their own errors, so a failure in one still lets
            // the others add their data.
            remoteLogger.logApp(context)

            remoteLogger.logDeviceInfo(context)

            remoteLogger.logMobileCountryCode(context)

            return remoteLogger
        }

        private fun getLogMessageFromReadIDSession(readIDSession: ReadIDSession?): LogMessage {
            if (readIDSession == null) {
                // No session to store into, so the message is not shared.
                return LogMessage()
            }

            val internalState: Serializable? =
                ReadIDSessionInternalStateProxy.getInternalState(readIDSession, LOG_MESSAGE_KEY)

            // Reuse the log message kept in the session; otherwise store a new one so that
            // later calls to create share the same log message.
            return if (internalState is SerializableLogMessage) {
                internalState.logMessage
            } else {
                val logMessage = LogMessage()
                ReadIDSessionInternalStateProxy.setInternalState(
                    readIDSession,
                    LOG_MESSAGE_KEY,
                    SerializableLogMessage(logMessage)
                )

                logMessage
            }
        }
    }



    @Keep
    fun send() {
        // Copies the message into a local so the background task posts the message held when send
        // was called.
        val logMessage = logMessage

        try {
            // The catch below covers failures to submit the task, such as a rejected execution,
            // not errors thrown later on the pool thread.
            threadPool.execute {
                logPoster.post(logMessage)

                // Analytics are only sent when the session also implements AnalyticsSender, after
                // the post returns.
                readIDSession.let {
                    if (it is AnalyticsSender) {
                        it.sendAnalytics(
                            logMessage
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.send", e)
        }
    }

    private fun logApp(context: Context) {
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName

            // Without a package name or manager there is nothing to report, so the method returns
            // and logs no app data.
            if (packageName == null || packageManager == null) {
                return
            }

            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val appName = packageManager.getApplicationLabel(context.applicationInfo) as String

            // The startup count is read from the same preferences that increaseVizStartupCount
            // writes; it is 0 if it was never set.
            logApp(
                packageName,
                packageInfo.versionName,
                appName,
                context.getSharedPreferences("readid_preferences", Context.MODE_PRIVATE)
                    .getInt("viz_startup_count", 0)
            )
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logApp", e)
        }
    }

    private fun logDeviceInfo(context: Context) {
        try {
            logDeviceInfo(
                android.os.Build.BRAND,
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE,
                context.getSystemService(Context.NFC_SERVICE) != null
            )
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logDeviceInfo", e)
        }
    }

    private fun logMobileCountryCode(context: Context) {
        try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.also {
                logMobileCountryCode(it.networkCountryIso)
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logMobileCountryCode", e)
        }
    }

    /**
     * A null throwable logs nothing; otherwise it goes both to logcat and into the log message at
     * WARNING level.
     */
    private fun logThrowable(description: String, throwable: Throwable?) {
        throwable?.also {
            val message = it.message
            Log.w(TAG, "$description: $message")

            log(Level.WARNING, it)
        }
    }
}
