package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.ReflectionUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Configuration parameters of the ReadID library and UI for the NFC document scanner activity.
 *
 */
@Keep
public class NFCConfiguration implements Serializable {
    /**
     * NFC access and result mode.
     */
    private NFCAccessKey           nfcAccessKey;
    private AccessControlOption    accessControlOption                 = AccessControlOption.AUTO;
    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference  = ExtendedLengthAPDUPreference.DISABLED;
    private NFCResultMode          nfcResultMode                       = NFCResultMode.SIMPLE;

    /**
     * Settings to control certain aspects of the UI and reading.
     */
    private boolean                readImagesEnabled = true;
    private boolean                showFaceImageEnabled              =  true;
    private boolean                showVerificationResultEnabled       =  true;
    private boolean                showSecurityResultEnabled         = false;
    private int                    skipButtonAttempts                = 2;

    /**
     * Trusted certificate stores loaded from CSCA master lists.
     */
    private final Collection<Object> trustedCertStores = new ArrayList<>();

    /**
     * Document information to provide a separate NFC UI.
     */
    private DocumentInfo                        documentInfo;

    /**
     * Create a new NFCConfiguration object.
     */
    public NFCConfiguration() {
    }

    /**
     * @see #addCSCAMasterList(String, InputStream, InputStream)
     */
    @NonNull
    public NFCConfiguration addCSCAMasterList(InputStream data, InputStream signature) throws SignatureException {
        // Uses the fixed name "csca" for the store.
        return addCSCAMasterList("csca", data, signature);
    }

    /**
     * @see #setCSCAMasterList(String, InputStream, InputStream)
     */
    @NonNull
    public NFCConfiguration setCSCAMasterList(InputStream data, InputStream signature) throws SignatureException {
        return setCSCAMasterList("csca", data, signature);
    }

    /**
     * Add the data and signature inputstreams to the list of trusted certificate stores.
     *
     * @param name          Can be anything
     * @param data          Data inputstream
     * @param signature     Signature inputstream
     * @return An instance to the current object
     * @throws SignatureException when it can't verify the signature
     */
    @NonNull
    public NFCConfiguration addCSCAMasterList(String name, InputStream data, InputStream signature) throws SignatureException {
        // The certificate classes are looked up by name at runtime, so this works only when the
        // NFC high-level library is on the classpath.
        Class trustedCertStoreClass = ReflectionUtils.getClassByName("nl.galtatia.cert.TrustedCertStore", true);

        if (trustedCertStoreClass != null) {
            try {
                Object certs = ReflectionUtils.invokeStaticMethod("nl.galtatia.cert.CertUtil", "getTrustedCertStoreFromMasterList",
                        trustedCertStoreClass, new Class<?>[]{String.class, InputStream.class, InputStream.class},
                        new Object[]{name, data, signature}, true);

                // Only a non-null store is added; a null result falls through to the
                // IllegalStateException below.
                if (certs != null) {
                    trustedCertStores.add(certs);
                    return this;
                }
            } catch (InvocationTargetException ite) {
                // Reflection wraps what the target method throws; the cause is unwrapped so
                // callers see the original exception.
                Throwable cause = ite.getCause();

                if (cause instanceof SignatureException) {
                    throw (SignatureException) cause;
                }

                // Checked causes other than SignatureException are dropped here and end in the
                // IllegalStateException below.
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }

        // Reached when the class is missing, the call returns null, or it fails with a checked
        // cause other than SignatureException.
        throw new IllegalStateException("Unable to set CSCA master list! Add dependency: nl.galtatia.android:ReadID-NFC-high-level");
    }

    /**
     * Clear the list of trusted certificates and adds the data and signature
     * inputstream to the list.
     *
     * @param name      Can be anything
     * @param data      Data inputstream
     * @param signature Signature inputstream
     * @return An instance to the current object
     * @throws SignatureException when it can't verify the signature
     */
    @NonNull
    public NFCConfiguration setCSCAMasterList(String name, InputStream data, InputStream signature) throws SignatureException {
        // The list is cleared before the add is tried, so a failing add leaves no trusted stores
        // at all.
        trustedCertStores.clear();
        return addCSCAMasterList(name, data, signature);
    }

    /**
     * Get the access control option, which is set using setAccessControlOption.
     *
     * @return The access control option type
     */
    public AccessControlOption getAccessControlOption() {
        return accessControlOption;
    }

    /**
     * Get the document information, which is set using setDocumentInfo.
     *
     * @return The document information object
     */
    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    /**
     * Get the extended length APDU preference option, which is set using setExtendedLengthAPDUPreference.
     *
     * @return The extended length APDU preference
     */
    public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
        return extendedLengthAPDUPreference;
    }

    /**
     * Get the NFC access key, which is set using setNFCAccessKey.
     *
     * @return The accessKey object
     */
    public NFCAccessKey getNFCAccessKey() {
        return nfcAccessKey;
    }

    /**
     * Get the NFC result mode, which is set using setNFCResultMode.
     *
     * @return The NFC result mode
     */
    public NFCResultMode getNFCResultMode() {
        return nfcResultMode;
    }

    /**
     * Get the number of attempts until the skip button of the NFC reader will
     * be shown.
     *
     * @return The number of attempts
     */
    public int getSkipButtonAttempts() {
        return skipButtonAttempts;
    }

    /**
     * Check whether reading of the images is enabled or not, which can be set
     * using setReadImagesEnabled.
     *
     * @return Flag indicating whether reading images is enabled
     */
    public boolean isReadImagesEnabled() {
        return readImagesEnabled;
    }

    /**
     * Check whether the face image must be shown or not, which can be set using
     * setShowFaceImageEnabled.
     *
     * @return Flag indicating whether the face image is shown
     */
    public boolean isShowFaceImageEnabled() {
        return showFaceImageEnabled;
    }

    /**
     * Check whether the security result must be shown or not, which can be set
     * using setShowSecurityResultEnabled.
     *
     * @return Flag indicating whether the security result is shown
     */
    public boolean isShowSecurityResultEnabled() {
        return showSecurityResultEnabled;
    }

    /**
     * Check whether the verification result must be shown or not, which can be
     * set using setShowVerificationResultEnabled.
     *
     * @return Flag indicating whether the verification result is shown
     */
    public boolean isShowVerificationResultEnabled() {
        return showVerificationResultEnabled;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the access control option for the NFC reading.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code AccessControlOption}<br>
     * <b>Value:</b> An AccessControlOption value, AccessControlOption.AUTO by default.
     *
     * @param option The access control option
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setAccessControlOption(AccessControlOption option) {
        accessControlOption = option;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the document information to give the UI a document specific look.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code DocumentInfo}<br>
     * <b>Value:</b> A constructed {@code DocumentInfo} object.
     *
     * @param documentInfo The document information object
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setDocumentInfo(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the extended length APDU preference option for the NFC reading.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code ExtendedLengthAPDUPreference}<br>
     * <b>Value:</b> An ExtendedLengthAPDUPreference value, ExtendedLengthAPDUPreference.DISABLED by default.
     *
     * @param option The extended length APDU preference option
     * @return The new configuration object
     */
    @SuppressWarnings("unused")
    @NonNull
    public NFCConfiguration setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference option) {
        extendedLengthAPDUPreference = option;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the needed information to read the documents.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code NFCAccessKey}<br>
     * <b>Value:</b> An accessKey object.
     *
     * @param nfcAccessKey The given access key object
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setNFCAccessKey(NFCAccessKey nfcAccessKey) {
        this.nfcAccessKey = nfcAccessKey;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the NFC result mode.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code NFCResultMode}<br>
     * <b>Value:</b> NFCResultMode.NONE, NFCResultMode.SIMPLE or NFCResultMode.ALL
     *
     * @param mode The desired result mode which defaults to NFCResultMode.SIMPLE
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setNFCResultMode(NFCResultMode mode) {
        nfcResultMode = mode;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set whether to read the images of the eMRTD chip or not.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to read or {@code false} to not read.
     *
     * @param enabled Whether to read the images or not
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setReadImagesEnabled(boolean enabled) {
        this.readImagesEnabled = enabled;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set whether to show the face image.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to show or {@code false} to not show.
     *
     * @param enabled Whether to show the face image or not
     * @return The new configuration object
     */
    @SuppressWarnings("unused")
    @NonNull
    public NFCConfiguration setShowFaceImageEnabled(boolean enabled) {
        this.showFaceImageEnabled = enabled;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set if to show the security result screen.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to show or {@code false} (default) to not show.
     *
     * @param show Whether to show the security result or show the final result
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setShowSecurityResultEnabled(boolean show) {
        showSecurityResultEnabled = show;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set if to show the verification result screen or not.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true}  (default) to show or {@code false} to not show.
     *
     * @param show Whether to show the verification result or show the final result
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setShowVerificationResultEnabled(boolean show) {
        showVerificationResultEnabled = show;

        return this;
    }

    /**
     * <b>NFC document scanner activity:</b><br>
     * Set the number of attempts until the skip button will be shown.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code int}<br>
     * <b>Value:</b> Number of times to attempt before showing the skip NFC button.
     *
     * @param attempts The number of attempts
     * @return The new configuration object
     */
    @NonNull
    public NFCConfiguration setSkipButtonAttempts(int attempts) {
        // Any int is stored as given; the default is 2.
        skipButtonAttempts = attempts;

        return this;
    }

    /**
     * Get the trusted certificate stores which are set using setCSCAMasterList.
     *
     * @return The trusted certificate stores
     */
    public Collection<Object> getTrustedCertStores() {
        // A read-only view: callers cannot change the list, but they see later additions made
        // through the add and set methods.
        return Collections.unmodifiableCollection(trustedCertStores);
    }
}
