package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Metrics captured for specific NFC operations.
 * @property accessControl Metrics related to the access control process.
 * @property document Metrics related to reading the document.
 * @property ldsBuffering Metrics related to LDS buffering.
 * @property verification Metrics related to the verification process.
 */
@Keep
public data class Metrics(
    @SerializedName("accessControl") val accessControl: NfcMetric? = null,
    @SerializedName("document") val document: NfcMetric? = null,
    @SerializedName("ldsBuffering") val ldsBuffering: NfcMetric? = null,
    @SerializedName("verification") val verification: NfcMetric? = null,
)
