package nl.galtatia.logging

import androidx.annotation.Keep

/** Page a VIZ image was captured from. */
@Keep
enum class ImageType { FRONT, BACK, CUSTOM }
