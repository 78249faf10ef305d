/*
 * Sends any object as a JSON request body, serialized with a default Gson on each write and
 * encoded as UTF-8.
 */
package http.body

import com.google.gson.Gson
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class ObjectBody(any: Any) : RequestBody {

    private val value: Any = any

    override fun getHeaders(): Map<String, String> {
        return mapOf("Content-Type" to "application/json")
    }

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        // No adapter is registered here, unlike in LogMessageBody, so byte arrays in the value
        // keep Gson's default number-array encoding.
        val gson = Gson()
        outputStream.write(gson.toJson(value).toByteArray(StandardCharsets.UTF_8))
    }

}
