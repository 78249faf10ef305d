/*
 * Decodes an image's raw data into an Android Bitmap and passes the outcome to callbacks through a
 * Completable. Decoding runs synchronously inside decodeImage, when the inner completable is
 * built, and andThen only replays the stored result.
 */
package bitmap

import android.graphics.Bitmap
import android.util.Log
import imaging.ImageUtil
import java.io.IOException
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ImageDecoder
import nl.galtatia.mrtd.util.Completable
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

class BitmapImageDecoder : ImageDecoder {

    override fun decodeImage(image: Image): Completable {
        return BitmapCompletable(image)
    }

    private inner class BitmapCompletable internal constructor(image: Image) : Completable {

        private var cancelled: Boolean = false
        private var bitmap: Bitmap? = null
        private var error: Exception? = null

        /**
         * Only IOException is caught and stored, so any other exception escapes the constructor
         * and therefore decodeImage. Missing image data leaves bitmap null without recording an
         * error.
         */
        init {
            try {
                val imageData = image.imageData
                if (imageData != null) {
                    bitmap = ImageUtil.decodeBitmap(imageData, image.mimeType)
                }
            } catch (e: IOException) {
                Log.e("BitmapImageDecoder", "Exception decoding image", e)
                error = e
            }

        }

        /**
         * Can be called more than once and delivers the same outcome each time, and a null bitmap
         * still goes to onSuccess.
         */
        override fun andThen(successHandler: SuccessHandler, errorHandler: ErrorHandler) {
            if (!cancelled) {
                if (null == error) {
                    successHandler.onSuccess(bitmap)
                } else {
                    errorHandler.onError(error!!)
                }
            }
        }

        override fun cancel() {
            cancelled = true
        }
    }

    override fun getReturnType(): Class<*> {
        return Bitmap::class.java
    }
}
