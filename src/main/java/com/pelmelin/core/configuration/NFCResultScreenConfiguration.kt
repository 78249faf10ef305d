/*
 * A mutable set of display choices for the NFC result screen. By default the security result is
 * hidden, the face, signature and verification results are shown, and the data mode is SIMPLE.
 * Each flag is a private field with an explicit setter and query function, so Java callers see
 * these method names.
 */
package com.pelmelin.core.configuration

import androidx.annotation.Keep

/**
 * Class describe advanced NFC result screen configuration.
 */
@Keep
class NFCResultScreenConfiguration {
    private var shouldShowSecurityResult: Boolean = false
    private var shouldShowFaceImage: Boolean = true
    private var shouldShowSignatureImage: Boolean = true
    private var shouldShowVerificationResult: Boolean = true

    /**
     * Both the Java getter and setter are pinned to the all-caps NFC spelling instead of the names
     * derived from the property.
     */
    @get:JvmName("getNFCResultDataMode")
    @set:JvmName("setNFCResultDataMode")
    var nfcResultDataMode: NFCResultDataMode = NFCResultDataMode.SIMPLE

    fun setShouldShowFaceImage(shouldShowFaceImage: Boolean) {
        this.shouldShowFaceImage = shouldShowFaceImage
    }

    fun setShouldShowSecurityResult(shouldShowSecurityResult: Boolean) {
        this.shouldShowSecurityResult = shouldShowSecurityResult
    }

    fun setShouldShowSignatureImage(shouldShowSignatureImage: Boolean) {
        this.shouldShowSignatureImage = shouldShowSignatureImage
    }

    fun setShouldShowVerificationResult(shouldShowVerificationResult: Boolean) {
        this.shouldShowVerificationResult = shouldShowVerificationResult
    }

    fun shouldShowFaceImage(): Boolean {
        return shouldShowFaceImage
    }

    fun shouldShowSecurityResult(): Boolean {
        return shouldShowSecurityResult
    }

    fun shouldShowSignatureImage(): Boolean {
        return shouldShowSignatureImage
    }

    fun shouldShowVerificationResult(): Boolean {
        return shouldShowVerificationResult
    }
}
