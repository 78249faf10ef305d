package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Analytics data from EDL document data group DG12
 */
@Keep
data class EdlDocumentDG12(
    @SerializedName("saiBitString") val saiBitString: String? = null
)
