/*
 * Records what a capture produced: the configuration used, times until the document was seen and
 * captured, full-resolution attempts, image dimension and file size.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * VIZ capture result
 */
class VIZCaptureResult(
    val pageCaptureConfigurationName: String? = null,
    val documentFirstSeenAfter: Long? = null,
    val documentCapturedAfter: Long? = null,
    val numberOfFullResAttempts: Int? = null,
    val dimension: Dimension? = null,
    val fileSize: Int? = null
) : Serializable {

    companion object {
        private const val serialVersionUID = 5261342L
    }
}
