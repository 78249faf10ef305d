/*
 * Represents a plain image, not tied to a face source, whose content is downloaded over HTTP from
 * dataSource when requested. getImage returns a Completable only for Bitmap. Its andThen sends a
 * request with the connector configuration and hands a bitmap to the success handler unless cancel
 * was called first.
 */
package app.nfc.client

import android.graphics.Bitmap
import app.http.HttpRequest
import app.multipart.BitmapPart
import app.multipart.MimePart
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Completable
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import java.io.IOException
import java.net.URL

class UrlImage(private val connectorConfiguration: ConnectorConfiguration,
               width: Int, height: Int, inMimeType: String,
               private val dataSource: URL) : Image(width, height, inMimeType) {
    /**
     * Any class other than Bitmap gives null, and that keeps the unchecked cast limited to
     * Completable<Bitmap>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getImage(clazz: Class<T>): Completable<T>? {
        return if (clazz == Bitmap::class.java) {
            UrlImageCompletable(clazz) as Completable<T>
        } else null
    }

    /**
     * A new request is made on every andThen call. Nothing is cached between calls.
     */
    private inner class UrlImageCompletable internal constructor(private val clazz: Class<*>) : Completable<Any?> {
        private var cancelled = false
        private fun deliverBitmap(successHandler: SuccessHandler<Any?>, `object`: MimePart) {
            // Setting cancelled suppresses delivery but does not stop the download. Parts other
            // than BitmapPart are dropped without calling either handler.
            if (!cancelled) {
                if (`object` is BitmapPart && clazz === Bitmap::class.java) {
                    val bitmap = `object`.getBitmap()
                    successHandler.onSuccess(bitmap)
                }
            }
        }

        override fun andThen(successHandler: SuccessHandler<Any?>, errorHandler: ErrorHandler) {
            // IOExceptions raised synchronously go to errorHandler here. Asynchronous failures
            // reach errorHandler through the chained andThen.
            try {
                HttpRequest(
                        dataSource,
                        connectorConfiguration,
                        acceptHeaders = arrayOf("image/jp2", "image/jpeg2000", "image/jpeg")
                )
                        .executeAsync()
                        .andThen({ `object` -> deliverBitmap(successHandler, `object`) }, errorHandler)
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }

        override fun cancel() { cancelled = true }
    }
}
