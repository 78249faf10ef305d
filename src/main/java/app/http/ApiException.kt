package app.http

import java.io.IOException

/**
 * The document server answered with a status other than 200 or 201.
 */
class ApiException(val statusCode: Int, message: String?) : IOException("HTTP $statusCode: $message")
