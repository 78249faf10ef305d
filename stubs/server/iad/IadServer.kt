// Stand-in for the maker's IAD (injection-attack detection) server that com.bellera's IadHandler
// uploads each selfie video to. It accepts POST <path> as multipart/form-data with a JSON "metadata"
// part and a non-empty "video" part, opens a session for them and answers {"sessionId": "..."};
// anything else gets 400 or 404. Runs on localhost (okhttp MockWebServer).
package iad

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

class IadServer(private val path: String = "/iad/v1/sessions") : AutoCloseable {

    class Session(val id: String, val metadata: JSONObject, val video: ByteArray)

    val sessions = ConcurrentHashMap<String, Session>()
    private val server = MockWebServer()

    /** The upload address, to give IadHandler.endpoint. */
    val url: String
        get() = server.url(path).toString()

    fun start(): IadServer = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start()
    }

    override fun close() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        if (request.method != "POST" || request.requestUrl?.encodedPath != path) return MockResponse().setResponseCode(404)
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return badRequest("multipart/form-data expected")
        var metadata: JSONObject? = null
        var video: ByteArray? = null
        MultipartReader(Buffer().write(request.body.readByteArray()), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]?.substringAfter("name=\"")?.substringBefore('"')
                when (name) {
                    "metadata" -> metadata = runCatching { JSONObject(part.body.readUtf8()) }.getOrNull()
                    "video" -> video = part.body.readByteArray()
                }
            }
        }
        if (metadata?.has("preset") != true) return badRequest("metadata with the preset expected")
        if (video == null || video!!.isEmpty()) return badRequest("video expected")
        val session = Session(UUID.randomUUID().toString(), metadata!!, video!!)
        sessions[session.id] = session
        return MockResponse().setResponseCode(201).setBody(JSONObject().put("sessionId", session.id).toString())
    }

    private fun badRequest(reason: String) =
        MockResponse().setResponseCode(400).setBody(JSONObject().put("error", reason).toString())
}
