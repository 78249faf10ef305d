/*
 * Pairs an integer status code with how many times it occurred, serialized by Gson under these
 * JSON names.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcStatusCodeCountsType(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("count")
    val count: Int
)
