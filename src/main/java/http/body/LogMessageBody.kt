/*
 * Serializes one log message as a JSON request body. The constructor wraps the message in a
 * one-element list of LogEntry. writeTo writes that list as UTF-8 JSON and encodes byte array
 * fields as unwrapped Base64 strings through the nested adapter.
 */
package http.body

import model.LogEntry
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import nl.galtatia.logging.data.LogMessage

class LogMessageBody(logMessage: LogMessage) : RequestBody {

    /**
     * Always holds exactly one entry, fixed at construction.
     */
    private val entries: List<LogEntry<LogMessage>>

    init {
        // The timestamp is taken when the body is constructed, not when it is written, so repeated
        // writes send the same time. The identifier is stored in string form next to the fixed "1"
        // and "LogMessage" values.
        entries = listOf(LogEntry(logMessage.identifier.toString(), "1", System.currentTimeMillis(), "LogMessage", logMessage))
    }

    /**
     * A new Gson is built on every write. The adapter replaces Gson's default byte array encoding,
     * a JSON array of numbers, with a Base64 string.
     */
    private fun createGson(): Gson {
        return GsonBuilder().registerTypeAdapter(ByteArray::class.java, Base64ByteArrayAdapter()).create()
    }

    override fun getHeaders(): Map<String, String> {
        return mapOf("Content-Type" to "application/json")
    }

    /**
     * Writes the whole JSON text in one call and neither flushes nor closes the stream.
     */
    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        outputStream.write(createGson().toJson(entries).toByteArray(StandardCharsets.UTF_8))
    }

    /**
     * Writes and reads byte arrays as Base64 strings without line wrapping.
     */
    private class Base64ByteArrayAdapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {

        override fun serialize(src: ByteArray, type: Type, context: JsonSerializationContext): JsonElement {
            // NO_WRAP leaves out the line breaks the default flag inserts, so each JSON value is
            // one continuous Base64 string.
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }

        override fun deserialize(json: JsonElement, typeOfT: Type,
                                 context: JsonDeserializationContext): ByteArray {
            // Decodes with the same flag, so values written by serialize read back unchanged.
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }
    }

    companion object

}
