// Stand-in for the FaceTec SDK entry point (com.facetec:facetec-sdk, not served by any registry):
// only the members the app calls. The SDK's licence check can't be had, so initialisation refuses
// every licence, and a session without the FaceMap encryption key that initialisation sets ends as not
// initialised; only a test's own call sets that key, behind the check.
package com.facetec.sdk

import android.content.Context
import java.security.PublicKey

object FaceTecSDK {

    fun interface InitializeCallback {
        fun onCompletion(successful: Boolean)
    }

    internal var customization = FaceTecCustomization()
    internal var lowLightCustomization = FaceTecCustomization()
    internal var dynamicDimmingCustomization = FaceTecCustomization()
    internal var auditTrailType = FaceTecAuditTrailType.HEIGHT_640
    internal var maxAuditTrailImages = FaceTecAuditTrailImagesToReturn.ONE

    /** Set by a successful initialisation (or a test's own call); a session refuses to run without it. */
    internal var faceMapEncryptionKey: PublicKey? = null

    @JvmStatic fun setCustomization(customization: FaceTecCustomization) { this.customization = customization }
    @JvmStatic fun setLowLightCustomization(customization: FaceTecCustomization) { lowLightCustomization = customization }
    @JvmStatic fun setDynamicDimmingCustomization(customization: FaceTecCustomization) { dynamicDimmingCustomization = customization }
    @JvmStatic fun setAuditTrailType(type: FaceTecAuditTrailType) { auditTrailType = type }
    @JvmStatic fun setMaxAuditTrailImages(images: FaceTecAuditTrailImagesToReturn) { maxAuditTrailImages = images }

    /** The vendor's licence check can't be had here: every licence is refused. */
    @JvmStatic
    fun initializeInDevelopmentMode(
        context: Context,
        deviceKeyIdentifier: String?,
        publicFaceScanEncryptionKey: String?,
        callback: InitializeCallback,
    ) = complete(callback, null)

    /**
     * Every production key is refused here too, unlike the real SDK, which accepts a valid one.
     */
    @JvmStatic
    fun initializeInProductionMode(
        context: Context,
        productionKeyText: String?,
        deviceKeyIdentifier: String?,
        publicFaceScanEncryptionKey: String?,
        callback: InitializeCallback,
    ) = complete(callback, null)

    private fun complete(callback: InitializeCallback, key: PublicKey?) {
        faceMapEncryptionKey = key
        callback.onCompletion(key != null)
    }
}
