/*
 * Holds one serializable record of a VIZ capture: the request, the allowed page configuration
 * names, the result, how it completed, any failure cause and when it was cancelled.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * VIZ capture for a page and flow.
 */
class VIZCapture(
    val request: VIZCaptureRequest? = null,
    val allowedPageConfigurations: List<String>? = null,
    val result: VIZCaptureResult? = null,
    val completion: Completion? = null,
    val failureCause: String? = null,
    val cancelledAfter: Long? = null
) : Serializable {

    enum class Completion {
        SUCCESS,
        CANCELLED,
        FAILURE
    }

    companion object {
        private const val serialVersionUID = 5261342L
    }
}
