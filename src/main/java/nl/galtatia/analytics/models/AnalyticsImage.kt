package nl.galtatia.analytics.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Height, width, mimeType and recordSize are non-null, but Gson can still leave them null if the
 * JSON lacks them, since it bypasses Kotlin null checks.
 */
@Keep
data class AnalyticsImage(
    /**
     * Coding of the colour space.
     */
    @SerializedName("colorSpace")
    val colorSpace: Int? = null,
    /**
     * Height of the image.
     */
    @SerializedName("height")
    val height: Int,
    /**
     * MIME type of the image.
     */
    @SerializedName("mimeType")
    val mimeType: String,
    /**
     * Size of the image record.
     */
    @SerializedName("recordSize")
    val recordSize: Int,
    /**
     * Image type.
     */
    @SerializedName("type")
    val type: Int? = null,
    /**
     * Width of the image.
     */
    @SerializedName("width")
    val width: Int
)
