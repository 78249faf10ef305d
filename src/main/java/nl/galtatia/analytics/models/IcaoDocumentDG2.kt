/*
 * Gson model wrapping the required, non-null list of face image records under "faceImages".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG2 (
    @SerializedName("faceImages")
    val faceImages: List<IcaoDocumentDG2FaceImagesInner>,
)
