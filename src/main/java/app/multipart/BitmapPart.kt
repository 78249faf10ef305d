/*
 * Decodes a MIME part's image body into an Android Bitmap by buffering the whole stream and trying
 * decoders in turn until one returns non-null. The first attempt picks JPEG 2000 or the platform
 * decoder from the Content-Type. After that, the platform decoder and then the JPEG 2000 decoder
 * are tried whatever the type, and the bitmap stays null if all of them fail.
 */
package app.multipart

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.jmrtd.jj2000.JJ2000Decoder

internal class BitmapPart(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {

    private var bitmap: Bitmap? = null

    private fun org.jmrtd.jj2000.Bitmap.toAndroidBitmap(): Bitmap {
        // Rows are packed with a stride equal to width, starting at offset 0, so pixels must hold
        // width × height ARGB values.
        val bitmap = Bitmap.createBitmap(
            pixels, 0,
            width, width,
            height,
            Bitmap.Config.ARGB_8888,
        )
        return bitmap
    }

    private fun readStreamBytes(stream: InputStream): ByteArray {
        return ByteArrayOutputStream().use { baos ->
            stream.copyTo(baos)
            baos.toByteArray()
        }
    }

    init {
        val decoderList = listOf<(InputStream) -> Bitmap?>(
            ::getBitmapBasedOnMimetype,
            ::getJpgBitmap,
            ::getJpg2000Bitmap,
        )
        // Buffering in memory lets every decoder rewind; on a ByteArrayInputStream, mark(0)
        // records position 0 whatever the read limit, so each reset() restarts the next attempt
        // from the first byte.
        val capturableStream = ByteArrayInputStream(readStreamBytes(content))
        capturableStream.mark(0)
        for (decoder in decoderList) {
            capturableStream.reset()
            bitmap = decoder(capturableStream)
            if (bitmap != null) {
                break
            }
        }
    }

    private fun getBitmapBasedOnMimetype(stream: InputStream): Bitmap? {
        val contentType = getContentType()
        if (contentType.equals("image/jp2", ignoreCase = true)) {
            return getJpg2000Bitmap(stream)
        }
        if (contentType.equals("image/jpeg2000", ignoreCase = true)) {
            return getJpg2000Bitmap(stream)
        }
        return getJpgBitmap(stream)
    }

    private fun getJpg2000Bitmap(stream: InputStream): Bitmap? {
        return try {
            // Decode failures are logged and turned into null so the loop in init moves on to the
            // next decoder instead of aborting construction.
            JJ2000Decoder.decode(stream).toAndroidBitmap()
        } catch (e: Exception) {
            Log.e("BitmapResponsePart", "Caught during J2K decode", e)
            null
        }
    }

    private fun getJpgBitmap(stream: InputStream): Bitmap? {
        return BitmapFactory.decodeStream(stream)
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    companion object {

    }
}
