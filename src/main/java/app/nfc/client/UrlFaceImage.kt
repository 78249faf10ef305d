/*
 * Represents a face image whose pixels are fetched over HTTP from dataSource on demand. getImage
 * only offers a Completable for Bitmap. Calling andThen on that Completable starts an asynchronous
 * request using the connector configuration and passes a bitmap to the success handler.
 */
package app.nfc.client

import android.graphics.Bitmap
import app.http.HttpRequest
import app.multipart.BitmapPart
import app.multipart.MimePart
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Completable
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import java.io.IOException
import java.net.URL

class UrlFaceImage(private val connectorConfiguration: ConnectorConfiguration,
                   width: Int,
                   height: Int,
                   mimeType: String,
                   space: Image.ImageColorSpace,
                   source: FaceImage.SourceType,
                   private val dataSource: URL) : FaceImage(width, height, mimeType, space, source, null) {
    /**
     * Only Bitmap is supported, so the unchecked cast is only ever applied for T = Bitmap. Every
     * other class returns null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getImage(clazz: Class<T>): Completable<T>? {
        return if (clazz == Bitmap::class.java) {
            UrlFaceImageCompletable(clazz) as Completable<T>
        } else null
    }

    /**
     * As an inner class it reads dataSource and connectorConfiguration from the enclosing image.
     * Each getImage call creates a new instance, and each andThen call issues a new request.
     */
    private inner class UrlFaceImageCompletable internal constructor(private val clazz: Class<*>) : Completable<Any?> {
        private var cancelled = false
        private fun deliverBitmap(successHandler: SuccessHandler<Any?>, `object`: MimePart) {
            // cancel only stops delivery; the request itself keeps running. A response that is not
            // a BitmapPart reaches neither handler.
            if (!cancelled) {
                if (`object` is BitmapPart && clazz === Bitmap::class.java) {
                    val bitmap = `object`.getBitmap()
                    successHandler.onSuccess(bitmap)
                }
            }
        }

        override fun andThen(successHandler: SuccessHandler<Any?>, errorHandler: ErrorHandler) {
            try {
                // The accept headers ask for JPEG 2000 or JPEG content.
                val httpRequest = HttpRequest(
                        dataSource,
                        connectorConfiguration,
                        acceptHeaders = arrayOf("image/jp2", "image/jpeg2000", "image/jpeg")
                )
                httpRequest.executeAsync()
                        .andThen({ `object` -> deliverBitmap(successHandler, `object`) }, errorHandler)
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }

        override fun cancel() {
            cancelled = true
        }
    }

}
