/*
 * Serializes a trace header and a list of frames into a compact binary record, then compresses it
 * with raw deflate. encode writes a 12-byte header, then each frame in list order. Each frame's
 * time is stored as a lossy one-byte delta from the frame before it. Per frame, detection and
 * evaluation booleans are packed into flag bytes, the four document edges into 16-bit words scaled
 * against the header's frame size, and face rectangles into 16-bit fractions. Multi-byte values
 * are big-endian and the field order is fixed, so a reader must follow it exactly.
 */
package app.trace

import app.document.capture.EdgeLine
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import kotlin.math.hypot

class FrameEncoder(private val header: TraceHeader, private val frames: List<VIZTraceFrame>) {

    /**
     * Halves the delta until it is below 64, then stores the remaining six bits low and the
     * halving count in the top two bits. For 100 it halves once to 50, giving 50 or 64 = 114. A
     * non-positive delta gives 0.
     */
    private fun encodeDelta(delta: Long): Byte =
        when {
            delta <= 0L -> 0
            delta >= 8 * 63L -> 0xFF.toByte() // Max value marks deltas beyond the encodable range
            else -> {
                var d = delta.toInt()
                var shift = 0
                while (d >= 64) {
                    shift++
                    d = d shr 1
                }
                (d and 0x3F) or (shift shl 6)
            }
        }.toByte()

    private fun encodeEvaluationFlags(frame: VIZTraceFrame): Byte {
        val evaluation = frame.evaluation
        return (
            (if (evaluation.isQrCodeDegraded) 1 else 0) or
            (if (evaluation.isFaceImageDegraded) 2 else 0) or
            (if (evaluation.isMrzDegraded) 4 else 0) or
            (if (evaluation.isFingerDegraded) 8 else 0) or
            (if (evaluation.isGlareDegraded) 16 else 0) or
            (if (evaluation.isSharpnessDegraded) 32 else 0)
            ).toByte()
    }

    /**
     * Maps a score to half-unit steps offset by 10. An angle of 5.0 gives 2 * 15 + 0.2 = 30.2,
     * which truncates to 30.
     */
    private fun encodeScore(score: Double) =
        (2 * (score + 10) + 0.2).toInt()

    /**
     * Scales a 0..1 fraction to the 16-bit range, so 0.5 becomes 32767.
     */
    private fun encodeFraction(fraction: Float) =
        (fraction * 65535).toInt()

    /**
     * Expresses the offset in 1/512 steps of the frame's half-diagonal, minus one. For a 640x480
     * frame the half-diagonal is 400, so an offset of 200 gives 255.
     */
    private fun encodeScale(offset: Int, size: Size2?) =
        when (size) {
            null -> 0
            else -> ((offset / hypot(size.width / 2.0, size.height / 2.0)) * 512 - 1).toInt()
        }

    private fun encodeCompletion(completion: CaptureCompletion?) =
        when (completion) {
            null -> 0
            CaptureCompletion.SUCCESS -> 1
            CaptureCompletion.CANCELLED -> 2
            CaptureCompletion.FAILURE -> 3
        }

    /**
     * Writes the low 16 bits in big-endian order and drops any higher bits.
     */
    private fun writeShort(stream: ByteArrayOutputStream, shortValue: Int) {
        stream.write((shortValue shr 8) and 0xFF)
        stream.write(shortValue and 0xFF)
    }

    private fun writeBorderSide(stream: ByteArrayOutputStream, edge: EdgeLine?) {
        val angleValue = if (edge == null) { 0 } else { encodeScore(edge.angle) }
        val isReversedValue = if (edge?.reversed == true) { 1 } else { 0 }
        val offsetValue = if (edge == null) { 0 } else { encodeScale(edge.offset, header.frameSize) }
        // Puts the offset in bits 0-8, the reversed flag in bit 9 and the angle code from bit 10
        // up. Since writeShort keeps only 16 bits, six bits are left for the angle.
        val value = (offsetValue and 0x1FF) or (isReversedValue shl 9) or (angleValue shl 10)
        writeShort(stream, value)
    }

    /**
     * A missing size writes four zero bytes, so the header keeps a fixed length.
     */
    private fun writeSize(stream: ByteArrayOutputStream, size: Size2?) {
        when(size) {
            null -> {
                writeShort(stream, 0)
                writeShort(stream, 0)
            }
            else -> {
                writeShort(stream, size.width)
                writeShort(stream, size.height)
            }
        }
    }

    private fun writeFaceLocation(stream: ByteArrayOutputStream, location: NormalizedRect) {
        writeShort(stream, encodeFraction(location.x))
        writeShort(stream, encodeFraction(location.y))
        writeShort(stream, encodeFraction(location.width))
        writeShort(stream, encodeFraction(location.height))
    }

    private fun writeFrame(stream: ByteArrayOutputStream, frame: VIZTraceFrame, previousFrame: VIZTraceFrame?) {
        // This field order defines the frame layout: five single bytes, four edge words, a face
        // count byte, then eight bytes per face.
        stream.write(encodeDelta(frame.detection.elapsedSince(previousFrame?.detection)).toInt())
        stream.write(encodeEvaluationFlags(frame).toInt())
        stream.write(encodeFaceFlags(frame).toInt())
        stream.write(encodeStatusFlags(frame).toInt())
        stream.write(encodeSharpRegionCount(frame).toInt())

        val detection = frame.detection
        val edges = detection.documentBorderResult
        // Edges are written left, bottom, top, right, and a reader must use the same order.
        writeBorderSide(stream, edges.left)
        writeBorderSide(stream, edges.bottom)
        writeBorderSide(stream, edges.top)
        writeBorderSide(stream, edges.right)

        // write keeps only the low eight bits of the count.
        stream.write(detection.faceLocations.size)
        detection.faceLocations.forEach { location ->
            writeFaceLocation(stream, location)
        }
    }

    /**
     * The header is 12 bytes: version, completion, source type and a reserved byte, then frame and
     * sensor sizes as two big-endian words each.
     */
    private fun writeHeader(stream: ByteArrayOutputStream, header: TraceHeader) {
        stream.write(4) // Version
        stream.write(encodeCompletion(header.completion))
        stream.write(header.sourceType)
        stream.write(0x00) // Reserved
        writeSize(stream, header.frameSize)
        writeSize(stream, header.sensorSize)
    }

    /**
     * Sets bits 0-3 from the upside-down flags, QR validity and charging. Puts the power source
     * code from bit 4 up and the candidate flag in bit 7.
     */
    private fun encodeFaceFlags(frame: VIZTraceFrame): Byte {
        val detection = frame.detection
        return (
            (if (detection.isFaceImageUpsideDown) 1 else 0) or
            (if (detection.isMrzUpsideDown) 2 else 0) or
            (if (frame.evaluation.isQrCodeValid) 4 else 0) or
            (if (detection.powerState.isCharging) 8 else 0) or
            (detection.powerState.source.code shl 4) or
            (if (frame.isCandidate) 128 else 0)
        ).toByte()
    }

    private fun encodeStatusFlags(frame: VIZTraceFrame): Byte {
        val detection = frame.detection
        return (
            (if (detection.isQrCodeDetected) 1 else 0) or
            (if (detection.isFaceImageDetected) 2 else 0) or
            (if (frame.evaluation.isMrzValid) 4 else 0) or
            (if (detection.isMrzDetected) 8 else 0) or
            (if (detection.isSharpDocument) 16 else 0) or
            (if (detection.isFingerDetected) 32 else 0) or
            (if (detection.isGlareDetected) 64 else 0) or
            (if (detection.isDocumentDetected) 128 else 0)
        ).toByte()
    }

    /**
     * Clamps mrzBoxes into one byte. Negative counts become 0, and counts of 255 or more become
     * 0xFF, so 300 is stored as 255.
     */
    private fun encodeSharpRegionCount(frame: VIZTraceFrame): Byte {
        val regions = frame.detection.mrzBoxes
        return when {
            regions < 0 -> 0
            regions >= 0xFF -> 0xFF.toByte()
            else -> regions.toByte()
        }
    }

    private fun compress(stream: ByteArrayOutputStream): ByteArray {
        val compressed = ByteArrayOutputStream()
        return try {
            val compressor = DeflaterOutputStream(compressed, Deflater(Deflater.DEFAULT_COMPRESSION,  true)) // Raw format
            // use closes the stream, which finishes the deflater. The compressed bytes are
            // complete only after that, so they are read afterwards.
            compressor.use { deflater -> deflater.write(stream.toByteArray()) }
            compressed.toByteArray()
        } catch (_: IOException) {
            // Does not happen for in-memory buffers
            return stream.toByteArray()
        }
    }

    fun encode(): ByteArray {
        // The capacity is only an initial size, and the buffer grows as needed.
        val stream = ByteArrayOutputStream(12 + frames.size * 12)
        writeHeader(stream, header)

        // previousFrame carries each frame forward, so the next delta is measured against it. The
        // first frame sees null and gets a delta of 1.
        var previousFrame: VIZTraceFrame? = null
        frames.forEach { frame ->
            writeFrame(stream, frame, previousFrame)
            previousFrame = frame
        }
        return compress(stream)
    }
}
