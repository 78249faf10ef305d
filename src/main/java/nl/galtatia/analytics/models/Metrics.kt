package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Metrics captured for specific NFC operations.
 * @property accessControl Metrics related to the access control process.
 * @property document Metrics related to reading the document.
 * @property ldsBuffering Metrics related to LDS buffering.
 * @property verification Metrics related to the verification process.
 */
@Keep
public data class Metrics(
    @c_2("accessControl") val accessControl: NfcMetric? = null,
    @c_2("document") val document: NfcMetric? = null,
    @c_2("ldsBuffering") val ldsBuffering: NfcMetric? = null,
    @c_2("verification") val verification: NfcMetric? = null,
)
