/*
 * Turns an image byte stream into an Android Bitmap by trying up to three decoders in turn. First
 * comes the one chosen by MIME type, then BitmapFactory, then JJ2000 for JPEG 2000. The stream is
 * reset before each attempt, and the first non-null result wins. It returns null only when every
 * decoder fails.
 */
package passport.nfc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import java.io.InputStream

import org.jmrtd.jj2000.JJ2000Decoder



internal object ImageDecoder {

    fun decode(inputStream: InputStream, mimeType: String): Bitmap? {
        // Every decoder is tried from the start of the stream
        inputStream.mark(0)

        // For a non-JPEG-2000 MIME type, the first two entries both use BitmapFactory, so that
        // decoder can run twice.
        val processors = listOf(
            { input: InputStream -> decodeByMime(input, mimeType) },
            ::getJpgBitmap,
            ::getJpg2000Bitmap
        )

        for (process in processors) {
            inputStream.reset()
            val result = process(inputStream)
            if (result != null) return result
        }

        return null
    }

    private fun decodeByMime(stream: InputStream, mimeType: String): Bitmap? {
        // The MIME check ignores case, so "IMAGE/JP2" also goes to the JPEG 2000 decoder.
        return when {
            "image/jp2".equals(mimeType, ignoreCase = true) -> getJpg2000Bitmap(stream)
            "image/jpeg2000".equals(mimeType, ignoreCase = true) -> getJpg2000Bitmap(stream)
            else -> getJpgBitmap(stream)
        }
    }

    private fun decodeWithMime(mimeType: String, input: InputStream): Bitmap? {
        return decodeByMime(input, mimeType)
    }

    private fun getJpg2000Bitmap(stream: InputStream): Bitmap? {
        return try {
            toAndroidBitmap(JJ2000Decoder.decode(stream))
        } catch (e: Exception) {
            Log.e("ImageUtils", "Caught during J2K decode", e)
            null
        }
    }

    private fun toAndroidBitmap(bitmap: org.jmrtd.jj2000.Bitmap): Bitmap {
        // Offset 0 and a stride equal to the width mean the pixel array is read as rows packed one
        // after another, with no padding.
        return Bitmap.createBitmap(
            bitmap.pixels,
            0,
            bitmap.width,
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
    }

    private fun getJpgBitmap(stream: InputStream): Bitmap? {
        return BitmapFactory.decodeStream(stream)
    }
}
