/*
 * Describes one reported error as a Gson-serialized analytics record, where only the message is
 * required.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming the class, so Gson can still map its fields.
 */
@Keep
data class Exception(
    @SerializedName("level") val level: String? = null,
    @SerializedName("message") val message: String,
    @SerializedName("stackTrace") val stackTrace: String? = null,
    @SerializedName("timestamp") val timestamp: Long? = null
)
