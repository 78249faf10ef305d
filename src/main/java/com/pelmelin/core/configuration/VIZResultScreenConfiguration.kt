package com.pelmelin.core.configuration

import androidx.annotation.Keep

/**
 * Switches for which sections the VIZ Result screen shows. Every section is hidden by default, and
 * the data mode defaults to ALL.
 */
@Keep
class VIZResultScreenConfiguration {

    /**
     * Whether the VIZ Result screen shows the performance result
     */
    @get:JvmName("shouldShowVIZPerformanceResult")
    var shouldShowVIZPerformanceResult: Boolean = false

    /**
     * Whether the VIZ Result screen shows the QR Code result
     */
    @get:JvmName("shouldShowQRCodeResult")
    var shouldShowQRCodeResult: Boolean = false

    /**
     * Whether the VIZ Result screen shows the QR Code image
     */
    @get:JvmName("shouldShowQRCodeImage")
    var shouldShowQRCodeImage: Boolean = false

    /**
     * Data mode used in the VIZ Result screen
     */
    @get:JvmName("getVIZResultDataMode")
    @set:JvmName("setVIZResultDataMode")
    var vizResultDataMode: VIZResultDataMode = VIZResultDataMode.ALL

    /**
     * It will show the MRZ field images
     */
    @get:JvmName("shouldShowMRZFieldImages")
    var shouldShowMRZFieldImages: Boolean = false

    /**
     * It will show fields directly from MRZ Text
     */
    @get:JvmName("shouldShowMRZText")
    var shouldShowMRZText: Boolean = false

    /**
     * It will display the MRZ image
     */
    @get:JvmName("shouldShowMRZImage")
    var shouldShowMRZImage: Boolean = false

    /**
     * It will display the VIZ image
     */
    @get:JvmName("shouldShowVIZImage")
    var shouldShowVIZImage: Boolean = false

    /**
     * It will display the face image
     */
    @get:JvmName("shouldShowFaceImage")
    var shouldShowFaceImage: Boolean = false
}
