/*
 * Fills an NV21 array from an ImageProxy: luma first, then chroma from offset width*height. With a
 * V pixel stride of 1, V and U bytes are interleaved from separate buffers. Otherwise the V buffer
 * is copied as it stands and the U buffer's final byte ends the array. yuv420Size gives a byte
 * count a caller can allocate.
 */
package pk

import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer

fun yuv420Size(width: Int, height: Int): Int {
    // Halves round up so odd sizes fit: 5x3 gives 15 + 2*(3*2) = 27 bytes.
    val halfWidth = (width + (width and 1)) shr 1
    val halfHeight = (height + (height and 1)) shr 1
    val quarterPlane = halfWidth * halfHeight
    return width * height + 2 * quarterPlane
}
/**
 * Rewinding resets the shared buffer position, since several helpers read the same planes in turn.
 */
private fun ImageProxy.PlaneProxy.rewindBuffer(): ByteBuffer {
    return buffer.apply { rewind() }
}

fun ImageProxy.imageToNv21(output: ByteArray) {
    val width = this.width
    val height = this.height
    val planes = this.planes

    val yPlane = planes[0]
    val vPlane = planes[2]

    val yBuffer = yPlane.rewindBuffer()

    // Without row padding the whole Y buffer is copied at once; otherwise each row is read from
    // its stride offset, dropping padding.
    if (width == yPlane.rowStride) {
        val length = yBuffer.remaining()
        yBuffer.get(output, 0, length)
    } else {
        val stride = yPlane.rowStride
        for (row in 0 until height) {
            yBuffer.position(row * stride)
            yBuffer.get(output, row * width, width)
        }
    }

    if (vPlane.pixelStride == 1) {
        interleaveChroma(this, output, width * height)
    } else {
        copyPlanarChroma(this, output, width * height)
    }
}

private fun copyPlanarChroma(image: ImageProxy, output: ByteArray, offset: Int) {
    val width = image.width
    val height = image.height
    val planes = image.planes

    val yPlane = planes[0]
    val uPlane = planes[1]
    val vPlane = planes[2]

    val uBuffer = uPlane.rewindBuffer()
    val vBuffer = vPlane.rewindBuffer()

    if (width == yPlane.rowStride) {
        val length = vBuffer.remaining()
        vBuffer.get(output, offset, length)
    } else {
        var start = offset
        val rows = height / 2
        for (row in 0 until rows) {
            val rowStart = vPlane.rowStride * row
            vBuffer.position(rowStart)
            val length = minOf(vBuffer.remaining(), width)
            vBuffer.get(output, start, length)
            start += width
        }
    }

    uBuffer.position(uBuffer.remaining() - 1)
    val uLast = uBuffer.get()
    output[output.size - 1] = uLast
}

private fun interleaveChroma(image: ImageProxy, nv21: ByteArray, offset: Int) {
    val planes = image.planes
    val uPlane = planes[1]
    val vPlane = planes[2]

    val uBuffer = uPlane.rewindBuffer()
    val vBuffer = vPlane.rewindBuffer()

    val remaining = uBuffer.remaining()
    val expectedRemaining = image.width * image.height / 4

    // A tightly packed U buffer holds width*height/4 bytes; each step writes V then U, so i=3
    // fills offset+6 and offset+7.
    if (remaining == expectedRemaining) {
        for (i in 0 until remaining) {
            val index = offset + i * 2
            nv21[index] = vBuffer.get()
            nv21[index + 1] = uBuffer.get()
        }
    } else {
        val stride = uPlane.rowStride
        val halfWidth = image.width / 2
        val rows = remaining / stride

        for (row in 0 until rows) {
            val rowStart = row * stride
            vBuffer.position(rowStart)
            uBuffer.position(rowStart)

            // Each output chroma row holds halfWidth pairs, image width bytes, whatever the source
            // stride; for width 640, row 1 starts at offset+640.
            val rowOffset = offset + row * halfWidth * 2
            for (col in 0 until halfWidth) {
                val index = rowOffset + col * 2
                nv21[index] = vBuffer.get()
                nv21[index + 1] = uBuffer.get()
            }
        }
    }
}
