package nl.galtatia.logging.data

import androidx.annotation.Keep

/** Device orientation as written into the log (mirrors analytics DeviceOrientation). */
@Keep
enum class Orientation {
    UNKNOWN, FACE_UP, FACE_DOWN, PORTRAIT, PORTRAIT_UPSIDE_DOWN, LANDSCAPE_RIGHT, LANDSCAPE_LEFT
}
