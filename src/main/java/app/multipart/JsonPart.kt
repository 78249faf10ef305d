/*
 * Reads the whole part body as UTF-8 text and parses it into a JSONObject at construction;
 * JSONObject throws JSONException if the text is not a single object, and createPart rewraps that
 * as an IOException.
 */
package app.multipart

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * MIME part whose content is parsed as a JSON object.
 */
internal class JsonPart(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {

    private val json: JSONObject

    init {
        val inputStreamReader = InputStreamReader(content, StandardCharsets.UTF_8)
        val reader = BufferedReader(inputStreamReader)
        json = JSONObject(reader.readText())
    }

    fun getJson(): JSONObject {
        return json
    }
}
