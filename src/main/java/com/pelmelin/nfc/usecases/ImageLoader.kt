/*
 * Turns the face and signature images of a read session into bitmaps. Both images are loaded at
 * the same time on the Default dispatcher. Each load reaches the image's callback-based bitmap
 * request through suspendCoroutine. A missing session, missing document content or missing image
 * gives null rather than an error.
 */
package com.pelmelin.nfc.usecases

import android.graphics.Bitmap
import com.pelmelin.core.utils.LogUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ReadIDSession

class ImageLoader {
    private enum class ImageType2 {
        FACE, SIGNATURE
    }

    /**
     * Either bitmap may be null, independently of the other.
     */
    class ImagePair(val face: Bitmap?, val signature: Bitmap?)

    /**
     * The two loads run concurrently inside one withContext scope. If either load throws, await
     * rethrows the failure and the whole call fails.
     */
    suspend fun loadImages(session: ReadIDSession?): ImagePair {
        return withContext(Dispatchers.Default) {
            val loadFaceImage = async { loadImage(session, ImageType2.FACE) }
            val loadSignatureImage = async { loadImage(session, ImageType2.SIGNATURE) }

            ImagePair(loadFaceImage.await(), loadSignatureImage.await())
        }
    }

    private suspend fun loadImage(session: ReadIDSession?, type: ImageType2): Bitmap? {
        LogUtils.i("nfc_read", "Load image: $type")

        // This returns before suspending, so a null session or null document content never touches
        // the image callbacks.
        if (session?.documentContent == null) {
            LogUtils.d(
                "nfc_read",
                "No image data. Echo is disabled or the data is filtered on the server.",
            )
            return null
        }

        // suspendCoroutine allows only one resume, so each path below resumes exactly once: with
        // the bitmap, with the error, or with null.
        return suspendCoroutine { continuation ->
            val image = imageOf(session, type)
            val completable = image?.getImage(Bitmap::class.java)
            if (completable != null) {
                completable.andThen(
                    { result: Bitmap? -> continuation.resume(result) },
                    { throwable: Throwable ->
                        LogUtils.w(
                            "nfc_read",
                            "Requesting $type image failed.",
                            throwable,
                        )
                        continuation.resumeWithException(throwable)
                    },
                )
            } else {
                LogUtils.d("nfc_read", "$type image does not exist.")
                continuation.resume(null)
            }
        }
    }

    /**
     * Only the first entry of each image list is used. A null or empty list gives null, which
     * loadImage treats as "does not exist".
     */
    private fun imageOf(session: ReadIDSession, type: ImageType2): Image? {
        return when (type) {
            ImageType2.FACE -> {
                session.documentContent?.faceImages?.firstOrNull()
            }
            ImageType2.SIGNATURE -> session.documentContent?.signatureImages?.firstOrNull()
        }
    }
}
