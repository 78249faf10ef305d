/*
 * Helpers for reading and writing org.json objects. The put functions tolerate nulls and return
 * the object they were given, so calls can be chained, and the emptiness checks drive the
 * put-if-not-empty variants. Extension parsers read a certificate, a DG set and a timestamp from a
 * named field. An empty label is rejected with IllegalArgumentException, though most put helpers
 * return early on a null target before checking it.
 */
package app.nfc.client

import android.util.Base64
import android.util.Log
import org.jmrtd.Util
import nl.galtatia.mrtd.model.DGsEnum
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val TAG = "JSONUtils"

object JsonUtils {

    /**
     * Returns null when the field is missing or JSON null, when its text is not valid Base64, or
     * when the bytes are not an X.509 certificate; each failure is logged rather than thrown.
     * Parsing uses the Bouncy Castle provider from jmrtd's Util.
     */
    fun JSONObject.parseCertificate(fieldName: String): Certificate? {
        try {
            if (isNull(fieldName)) {
                return null
            }
            val decodedCertificate = Base64.decode(getString(fieldName), Base64.DEFAULT)
            return java.security.cert.CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider())
                .generateCertificate(ByteArrayInputStream(decodedCertificate))
        }
        catch (e: JSONException)
        {
            Log.i(TAG, "No public key present in configuration", e)
        }
        catch (e: GeneralSecurityException)
        {
            Log.i(TAG, "Could not parse public key in configuration", e)
        }
        catch (e: IllegalArgumentException)
        {
            Log.i(TAG, "Could not decode public key in configuration", e)
        }
        return null
    }

    /**
     * A null collection gives null, and null elements are skipped, so the array can be shorter
     * than the collection.
     */
    fun toJsonArray(objs: Collection<*>?): JSONArray? = if (objs == null) null else JSONArray().apply {
        objs.asSequence().filterNotNull().forEach { put(it) }
    }

    /**
     * A null target returns null, and a null value returns the object unchanged; the other typed
     * put helpers below behave the same way.
     */
    fun putBoolean(json: JSONObject?, label: String, bool: Boolean?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { bool?.let { put(label, it) } }
    }

    fun putInt(json: JSONObject?, label: String, int: Int?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { int?.let { put(label, it) } }
    }

    fun putLong(json: JSONObject?, label: String, long: Long?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { long?.let { put(label, it) } }
    }

    /**
     * Unlike the other put helpers, a null value returns null instead of the object, and the value
     * is stored as its toString text.
     */
    fun putValue(json: JSONObject?, label: String, value: Any?): JSONObject? {
        if (json == null || value == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.put(label, value.toString())
    }

    fun putString(json: JSONObject?, label: String, string: String?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { string?.let { put(label, it) } }
    }

    fun putArray(json: JSONObject?, label: String, array: JSONArray?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { array?.let { put(label, it) } }
    }

    fun putJsonObject(json: JSONObject?, label: String, value: JSONObject?): JSONObject? {
        if (json == null) {
            return null
        }
        require(label.isNotEmpty()) { "Label is empty" }
        return json.apply { value?.let { put(label, it) } }
    }

    fun isEmptyArray(array: JSONArray?): Boolean {
        return array == null || array.length() == 0
    }

    /**
     * An object counts as empty when it is null, has no keys, or has only keys that map to JSON
     * null.
     */
    fun isEmptyJsonObject(json: JSONObject?): Boolean {
        json ?: return true
        json.keys().forEach {
            if (!json.isNull(it))
            {
                return false
            }
        }
        return true
    }

    /**
     * A missing field throws JSONException from getJSONArray. Entries are upper-cased with the
     * default locale and kept only if they start with DG and name a DGsEnum constant, so dg1
     * becomes DG1; other entries are logged and skipped, and duplicates collapse in the set.
     */
    fun JSONObject.parseDgSet(fieldName: String): Set<DGsEnum> {
        val dgFilter = getJSONArray(fieldName)
        val rv = HashSet<DGsEnum>()
        for (i in 0 until dgFilter.length())
        {
            val dgName = dgFilter.getString(i)
            if (dgName == null)
            {
                Log.i(TAG, "Ignoring DG filter entry: " + null as String?)
                continue
            }

            val dgNameUpperCase = dgName.uppercase(Locale.getDefault())
            if (!dgNameUpperCase.startsWith("DG"))
            {
                Log.i(TAG, "Ignoring DG filter entry: $dgNameUpperCase")
                continue
            }

            try {
                rv.add(DGsEnum.valueOf(dgNameUpperCase))
            }
            catch (e: IllegalArgumentException)
            {
                Log.i(TAG, "Ignoring DG entry: $dgNameUpperCase", e)
            }
        }
        return rv
    }

    fun putArrayIfNotEmpty(json: JSONObject?, label: String, array: JSONArray?): JSONObject? {
        // A null or empty array is skipped and the object is returned untouched.
        return if (!isEmptyArray(array)) putArray(json, label, array) else json
    }

    fun putJsonObjectIfNotEmpty(json: JSONObject?, label: String, value: JSONObject?): JSONObject? {
        // Here the label is checked first, even for a null target, and an object whose keys are
        // all null is not added.
        require(label.isNotEmpty()) { "Label is empty" }
        return if (!isEmptyJsonObject(value)) json?.put(label, value) else json
    }

    fun JSONObject.getDate(fieldName: String): Date? {
        val dateStr = optString(fieldName)
        // A missing, null or empty field gives null rather than an error.
        if (isNull(fieldName) || dateStr?.isEmpty() != false)
        {
            return null
        }

        // Normalize the timezone and add milliseconds when they are missing
        var normalizedDateStr = dateStr.replace("Z", "+0000")
        // Fractions finer than milliseconds are truncated to three digits
        normalizedDateStr = normalizedDateStr.replace(Regex("(\\.\\d{3})\\d+"), "\$1")
        // Without a fraction, .000 is inserted after the first 19 characters, which is the length
        // of yyyy-MM-ddTHH:mm:ss, so ss+0000 becomes ss.000+0000; a shorter string raises
        // JSONException.
        if (!normalizedDateStr.contains("."))
        {
            try
            {
                val date = normalizedDateStr.substring(0, 19)
                val timezone = normalizedDateStr.substring(19)
                normalizedDateStr = "$date.000$timezone"
            }
            catch (e: IndexOutOfBoundsException)
            {
                throw JSONException("Unable to parse date $normalizedDateStr")
            }
        }

        // The pattern needs a numeric offset such as +0000, which is why Z was rewritten above;
        // parse failures are also raised as JSONException.
        return try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(
                normalizedDateStr)
        }
        catch(e: ParseException) {
            throw JSONException("Unable to parse date $normalizedDateStr");
        }
    }
}
