package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

@Keep
enum class PageType {
    FRONT,
    BACK,
    CUSTOM,
}
