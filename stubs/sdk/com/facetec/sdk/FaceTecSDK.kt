// Stand-in for the FaceTec SDK entry point (com.facetec:facetec-sdk, not served by any registry):
// only the members the app calls. Initialisation checks the licence data the backend sends
// (development: a device key identifier; production: the licence text's appId and expiryDate) and the
// public FaceMap encryption key, which the session then uses to encrypt the face scan. The
// stand-in cannot check FaceTec's signature of the licence key; everything else must hold.
package com.facetec.sdk

import android.content.Context
import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate

object FaceTecSDK {

    fun interface InitializeCallback {
        fun onCompletion(successful: Boolean)
    }

    internal var customization = FaceTecCustomization()
    internal var lowLightCustomization = FaceTecCustomization()
    internal var dynamicDimmingCustomization = FaceTecCustomization()
    internal var auditTrailType = FaceTecAuditTrailType.HEIGHT_640
    internal var maxAuditTrailImages = FaceTecAuditTrailImagesToReturn.ONE

    /** Set by a successful initialisation only; a session refuses to run without it. */
    internal var faceMapEncryptionKey: PublicKey? = null
        private set

    @JvmStatic fun setCustomization(customization: FaceTecCustomization) { this.customization = customization }
    @JvmStatic fun setLowLightCustomization(customization: FaceTecCustomization) { lowLightCustomization = customization }
    @JvmStatic fun setDynamicDimmingCustomization(customization: FaceTecCustomization) { dynamicDimmingCustomization = customization }
    @JvmStatic fun setAuditTrailType(type: FaceTecAuditTrailType) { auditTrailType = type }
    @JvmStatic fun setMaxAuditTrailImages(images: FaceTecAuditTrailImagesToReturn) { maxAuditTrailImages = images }

    @JvmStatic
    fun initializeInDevelopmentMode(
        context: Context,
        deviceKeyIdentifier: String?,
        publicFaceScanEncryptionKey: String?,
        callback: InitializeCallback,
    ) = complete(callback, if (deviceKeyIdentifier.isNullOrBlank()) null else parseKey(publicFaceScanEncryptionKey))

    @JvmStatic
    fun initializeInProductionMode(
        context: Context,
        productionKeyText: String?,
        deviceKeyIdentifier: String?,
        publicFaceScanEncryptionKey: String?,
        callback: InitializeCallback,
    ) {
        val licence = productionKeyText.orEmpty().lines()
            .mapNotNull { line -> line.split('=', limit = 2).takeIf { it.size == 2 } }
            .associate { (name, value) -> name.trim() to value.trim() }
        val appId = licence["appId"]
        val expiry = licence["expiryDate"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val valid = !deviceKeyIdentifier.isNullOrBlank() &&
            !licence["key"].isNullOrBlank() &&
            (appId == "*" || appId == context.packageName) &&
            expiry != null && !expiry.isBefore(LocalDate.now())
        complete(callback, if (valid) parseKey(publicFaceScanEncryptionKey) else null)
    }

    private fun complete(callback: InitializeCallback, key: PublicKey?) {
        faceMapEncryptionKey = key
        callback.onCompletion(key != null)
    }

    private fun parseKey(pem: String?): PublicKey? = runCatching {
        val der = Base64.decode(
            pem!!.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
                .replace("\\s".toRegex(), ""),
            Base64.DEFAULT,
        )
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
    }.getOrNull()
}
