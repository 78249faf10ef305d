/*
 * Gson fills this record by reflection, so a missing ldsVersion or tagList key can still leave
 * those non-null properties null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DocumentEFCom(
    @SerializedName("ldsVersion")
    val ldsVersion: String,
    @SerializedName("tagList")
    val tagList: String,
    @SerializedName("unicodeVersion")
    val unicodeVersion: String? = null,
)
