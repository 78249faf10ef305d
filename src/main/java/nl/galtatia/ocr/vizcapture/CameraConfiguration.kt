package nl.galtatia.ocr.vizcapture

import androidx.annotation.Keep
import androidx.core.util.Consumer
import java.io.File

/**
 * Instances come only from the companion factories; the private constructor keeps each mode paired
 * with a matching file and callback.
 */
@Keep
class CameraConfiguration private constructor(
    val mode: Mode,
    internal val file: File,
    internal val onFinished: Consumer<*>?,
) {
    @Keep
    enum class Mode {
        PASSTHROUGH,
        RECORDING,
        REPLAYING,
        REPLAYING_FOR_TEST,
        REPLAYING_SINGLE_IMAGE,
    }

    @Keep
    companion object {

        /**
         * use the saved video file to send frames after each other.
         * onFinished: callback, after all frames have been send.
         */
        fun replay(file: File, onFinished: Consumer<*>?): CameraConfiguration {
            return CameraConfiguration(Mode.REPLAYING, file, onFinished)
        }

        /**
         * use the saved video for testing.
         * onFinished: callback, after all frames have been send.
         */
        fun replayForTest(file: File, onFinished: Consumer<*>?): CameraConfiguration {
            return CameraConfiguration(Mode.REPLAYING_FOR_TEST, file, onFinished)
        }

        /**
         * use a single image that can be used to extract the MRZ.
         */
        fun replaySingleImage(file: File, onFinished: Consumer<*>?): CameraConfiguration {
            return CameraConfiguration(Mode.REPLAYING_SINGLE_IMAGE, file, onFinished)
        }

        /**
         * write frames to the file.
         */
        fun record(file: File): CameraConfiguration {
            // Recording has no completion callback; only the replay factories accept one.
            return CameraConfiguration(Mode.RECORDING, file, null)
        }

        /**
         * use the camera feed directly.
         */
        fun passthrough(): CameraConfiguration {
            // Passthrough reads no file, so the current directory is only a placeholder to keep
            // the file non-null.
            return CameraConfiguration(Mode.PASSTHROUGH, File("."), null)
        }
    }
}
