package app.render

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/**
 * The camera frame as the detectors read it: [loadImage] takes a new frame as NV21 bytes, which
 * [getInputBytes] returns; [toBitmap] gives the frame as an image.
 */
interface PreparedInput {
    fun loadImage(image: ImageProxy)
    /**
     * The NV21 bytes of the frame last passed to loadImage.
     */
    fun getInputBytes(): ByteArray
    fun toBitmap(): Bitmap
    fun updateDimensions(width: Int, height: Int, outWidth: Int, outHeight: Int, cropWidth: Int, cropHeight: Int, rotation: Int)
    fun destroy()
}
