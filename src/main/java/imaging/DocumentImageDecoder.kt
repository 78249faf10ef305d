package imaging

import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ImageDecoder
import nl.galtatia.mrtd.util.Completable
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * Decodes document images (JPEG, JPEG 2000) from the chip into bitmaps on a background thread;
 * results are delivered on that thread.
 */
class DocumentImageDecoder : ImageDecoder<Bitmap> {
    override val returnType: Class<Bitmap> = Bitmap::class.java

    override fun decodeImage(image: Image): Completable<Bitmap> = object : Completable<Bitmap> {
        private var task: Future<*>? = null

        override fun andThen(successHandler: SuccessHandler<Bitmap>, errorHandler: ErrorHandler) {
            task = executor.submit {
                val bitmap = try {
                    val bytes = image.getImageDataBytes()
                    bytes?.let { passport.nfc.ImageDecoder.decode(ByteArrayInputStream(it), image.mimeType) }
                } catch (e: Exception) {
                    errorHandler.onError(IOException("Could not decode ${image.mimeType} image", e))
                    return@submit
                }
                if (bitmap != null) successHandler.onSuccess(bitmap)
                else errorHandler.onError(IOException("Could not decode ${image.mimeType} image"))
            }
        }

        override fun cancel() {
            task?.cancel(true)
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
