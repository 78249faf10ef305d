/*
 * Resolves where the NFC antenna sits on a phone, identified by manufacturer and model, and
 * reports the result through a SuccessHandler. It checks a per-session cache first. On a miss it
 * asks the session's remote DeviceLocationQuery when that can query, and otherwise a LocalDeviceDB
 * loaded from a bundled CSV asset. Remote and local results, null included, are written back to
 * the same cache under a manufacturer|model key. Remote failures are only logged and reported as
 * null.
 */
package app.document

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import java.io.IOException
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfclocation.DeviceLocationQuery
import nl.galtatia.nfclocation.DeviceNFCLocation
import nl.galtatia.nfclocation.LocalDeviceDB

internal class DeviceLocationResolver(context: Context, private val readIdSession: ReadIDSession) {
    private val locationLookup = DeviceLocationQuery(readIdSession)
    /**
     * Null exactly when the remote lookup could query at construction; the local branch of
     * getDeviceLocation relies on that.
     */
    private val deviceDb: LocalDeviceDB?

    init {
        deviceDb = if (!locationLookup.canQuery()) {
            try {
                val dbStream = context.assets.open("ddata.csv", AssetManager.ACCESS_BUFFER)
                val version = context.getVerifierVersion()
                LocalDeviceDB(dbStream, version)
            } catch (e: IOException) {
                throw IllegalArgumentException(
                    "No database available for device info. " +
                        "For Client-Server: pass a valid ClientServerReadIDSession. " +
                        "For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies."
                )
            }
        } else {
            null
        }
    }

    fun getDeviceLocation(
        manufacturer: String?,
        model: String?,
        successHandler: SuccessHandler<DeviceNFCLocation?>
    ) {
        // Nulls are rendered as text, so (null, "X") gives the key "null|X".
        val cacheKey = cacheKey(manufacturer, model)

        // The check asks whether the entry exists rather than testing its value, so null results
        // cached below can be served from here.
        if (ReadIDSessionInternalStateProxy.hasCachedValue(readIdSession, "DeviceLocationCache", cacheKey)) {
            successHandler.onSuccess(
                ReadIDSessionInternalStateProxy.getCachedValue(readIdSession, "DeviceLocationCache", cacheKey)
            )
            return
        }

        // If the manufacturer or model is missing, the remote lookup is skipped even when it is
        // available, and the result is null.
        if (locationLookup.canQuery() && manufacturer != null && model != null) {
            locationLookup.getNFCLocation(manufacturer, model, { location ->
                cacheLocation(this, cacheKey, successHandler, location)
            }, { throwable ->
                logLocationError(successHandler, throwable)
            })
        } else {
            val location = if (manufacturer != null && model != null) {
                lookupLocation(manufacturer, model)
            } else {
                null
            }
            ReadIDSessionInternalStateProxy.cacheValue(readIdSession, "DeviceLocationCache", cacheKey, location)
            successHandler.onSuccess(location)
        }
    }

    private fun lookupLocation(manufacturer: String, model: String): DeviceNFCLocation? {
        return deviceDb?.findLocation(manufacturer, model)
    }

    private fun cacheKey(manufacturer: String?, model: String?): String {
        return "$manufacturer|$model"
    }

    companion object {
        private const val TAG = "DeviceDB"

        private fun logLocationError(successHandler: SuccessHandler<DeviceNFCLocation?>, throwable: Throwable) {
            Log.w(TAG, "Failed to get device info from server, returning null", throwable)
            successHandler.onSuccess(null)
        }

        private fun cacheLocation(
            resolver: DeviceLocationResolver,
            cacheKey: String,
            successHandler: SuccessHandler<DeviceNFCLocation?>,
            location: DeviceNFCLocation?
        ) {
            ReadIDSessionInternalStateProxy.cacheValue(resolver.readIdSession, "DeviceLocationCache", cacheKey, location)
            successHandler.onSuccess(location)
        }
    }
}
