/*
 * Finds a device's NFC location in a bundled table of comma-separated lines, each mapping a Base64
 * key to an integer. The query string is hashed with a MAC built from the version. The first 15
 * bytes, Base64-encoded, pick the entry, and the 16th byte is XORed with the stored number to give
 * the location index. findLocation tries manufacturer plus model before manufacturer alone.
 */
package nl.galtatia.nfclocation

import android.util.Base64
import android.util.Log
import passport.nfc.CipherFactory
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.HashMap
import java.util.Locale

internal class LocalDeviceDB constructor(inputStream: InputStream, version: String) {

    /**
     * Initialised before mac, so the stream is read and closed during construction even when
     * creating the MAC then fails.
     */
    private val entries = loadEntries(inputStream)
    private val mac = try {
        CipherFactory.createMac(version)
    } catch (e: GeneralSecurityException) {
        throw IllegalStateException("Could not create device database because of crypto problem", e)
    }

    /**
     * Loads bundled location data.
     */
    private fun loadEntries(stream: InputStream): Map<String, Int> {
        val result = HashMap<String, Int>()

        try {
            stream.bufferedReader().use {
                var line = it.readLine()
                while (line != null) {
                    // A line without a comma or with a non-integer second part is skipped alone,
                    // extra parts are ignored, and a repeated key keeps its last value.
                    val parts = line.split(",")
                    try {
                        result[parts[0]] = Integer.valueOf(parts[1])
                    } catch (e: IndexOutOfBoundsException) {
                        Log.w(TAG, "Error with index out of bounds", e)
                    } catch (e: NumberFormatException) {
                        Log.w(TAG, "Error parsing integer", e)
                    }
                    line = it.readLine()
                }
            }
        } catch (e: IOException) {
            // Lines read before an IO error are kept; an empty map makes every lookup return null.
            Log.w(TAG, "Error reading file content", e)
        }

        return result
    }

    /**
     * Look up location by hashing the [query] and keeping the first 15 bytes.
     */
    private fun lookupByHash(query: String): DeviceNFCLocation? {
        try {
            val hashed = mac.doFinal(query.toByteArray())
            // Sixteen bytes are needed: 15 for the key and one for the XOR value.
            if (hashed == null || hashed.size < 16) {
                Log.w(TAG, "Query string hashed length either null or the length is less than 16")
                return null
            }
            val last15bytes = Base64.encodeToString(hashed.copyOf(15), Base64.NO_WRAP)
            // The byte is signed, so the value ranges from -128 to 127.
            val key = hashed[15].toInt()
            return decodeLocation(last15bytes, key)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Problem encrypting query", e)
            return null
        }
    }

    /**
     * Looks up [salt] in the loaded entries and decodes the location by xor-ing the stored
     * value with [hashKey].
     */
    private fun decodeLocation(salt: String, hashKey: Int): DeviceNFCLocation? {
        try {
            val numberInDatabase = entries[salt]
            if (numberInDatabase != null) {
                // Example: stored 6 XOR 3 gives 5, which is BACK_ABOVE_MIDDLE. Only the low byte
                // counts, so 260 XOR 0 gives 4, and any result outside 1 to 13 gives null.
                return DeviceNFCLocation.fromIndex((numberInDatabase xor hashKey).toByte().toInt())
            }
        } catch (e: NumberFormatException) {
            Log.w(TAG, "Error with parsing string to number", e)
        }
        return null
    }

    /**
     * @return Map key.
     */
    private fun normalizeKey(manufacturer: String?, model: String?): String? {
        if (manufacturer == null) {
            return null
        } else if (model == null) {
            // Uppercasing uses Locale.ROOT, so keys do not depend on the device locale.
            return manufacturer.uppercase(Locale.ROOT)
        }
        // For example, ("abc", "m1") becomes "ABC M1".
        return manufacturer.uppercase(Locale.ROOT) + " " + model.uppercase(Locale.ROOT)
    }

    /**
     * Tries to find a location in the [LocalDeviceDB].
     *
     * @param manufacturer Manufacturer of device.
     * @param model Model of device.
     * @return Found location or null if not found.
     */
    fun findLocation(manufacturer: String?, model: String?): DeviceNFCLocation? {
        if (manufacturer == null) {
            return null
        }
        if (model != null) {
            val key2 = normalizeKey(manufacturer, model)
            if (key2 != null) {
                val location = lookupByHash(key2)
                if (location != null) {
                    return location
                }
            }
        }
        // Reached when model is null or the combined key found nothing, so the manufacturer-only
        // entry is the fallback.
        val key = normalizeKey(manufacturer, null)
        return key?.let { lookupByHash(it) }
    }

    companion object {
        private const val TAG = "LocalDeviceDB"
    }
}
