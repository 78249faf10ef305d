package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * faceImages is required, but the list may be empty.
 */
@Keep
data class IcaoDocumentDG2 (
    @c_2("faceImages")
    val faceImages: List<IcaoDocumentDG2FaceImagesInner>,
)
