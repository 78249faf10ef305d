/*
 * Stores a chip-reading flow's configuration in private fields with getter and setter pairs, plus
 * a list of trusted certificate stores built from CSCA master lists. The setters do no validation;
 * each one simply replaces the stored value. Master lists reach the store list only through
 * addCSCAMasterList. setCSCAMasterList clears the list before calling it, so set replaces the
 * stores while add accumulates them. Callers see the stores through a read-only view that is never
 * null.
 */
package com.pelmelin.nfc.flows.base

import androidx.annotation.Keep

import com.pelmelin.core.configuration.AccessControlOption
import com.pelmelin.core.configuration.DataGroup
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference
import com.pelmelin.core.configuration.NFCResultScreenConfiguration
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface

import java.io.InputStream
import java.util.Collections

import nl.galtatia.cert.CertUtil
import nl.galtatia.cert.TrustedCertStore

@Keep
abstract class NFCFlow internal constructor() : Flow(), NFCFlowInterface {

    /**
     * Null by default, and the setter also accepts null. The getter returns the list that was last
     * set, without copying it.
     */
    private var allowedDataGroupsToRead: List<DataGroup>? = null
    private var shouldShowInstructionCarousel: Boolean = true
    private var shouldReadImages: Boolean = true
    private var shouldShowNFCResult: Boolean = true

    /**
     * There is one instance per flow, created with the flow and never replaced, so callers change
     * the result screen by editing the object that the getter returns.
     */
    private val nfcResultScreenConfiguration: NFCResultScreenConfiguration = NFCResultScreenConfiguration()

    override fun getNFCResultScreenConfiguration(): NFCResultScreenConfiguration {
        return nfcResultScreenConfiguration
    }

    /**
     * Defaults to 2. The setter accepts any Int, including zero or negative values, without a
     * check.
     */
    private var allowSkipReadingAfterAttempts: Int = 2

    override fun allowSkipReadingAfterAttempts(): Int {
        return allowSkipReadingAfterAttempts
    }

    private var allowResumeNFCReading: Boolean = true

    override fun getAllowResumeNFCReading(): Boolean {
        return allowResumeNFCReading
    }

    override fun getAllowedDataGroupsToRead(): List<DataGroup>? {
        return this.allowedDataGroupsToRead
    }

    override fun shouldShowInstructionCarousel(): Boolean {
        return shouldShowInstructionCarousel
    }

    override fun shouldReadImages(): Boolean {
        return shouldReadImages
    }

    override fun shouldShowNFCResult(): Boolean {
        return shouldShowNFCResult
    }

    private var accessControlOption: AccessControlOption = AccessControlOption.AUTO

    override fun getAccessControlOption(): AccessControlOption {
        return accessControlOption
    }

    private var extendedLengthAPDUPreference: ExtendedLengthAPDUPreference = ExtendedLengthAPDUPreference.AUTO

    override fun getExtendedLengthAPDUPreference(): ExtendedLengthAPDUPreference {
        return extendedLengthAPDUPreference
    }

    /**
     * Typed as Any so the getter can expose it as Collection<Any>. Its entries are the
     * TrustedCertStore objects added by addCSCAMasterList.
     */
    private val _trustedCertStores: ArrayList<Any> = ArrayList()

    override fun getTrustedCertStores(): Collection<Any> {
        // Returns a read-only view, not a copy, so a caller holding it sees later adds and clears.
        // Trying to modify the view throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(_trustedCertStores)
    }


    override fun setAccessControlOption(accessControlOption: AccessControlOption) {
        this.accessControlOption = accessControlOption
    }

    override fun setAllowResumeNFCReading(allowResumeNFCReading: Boolean) {
        this.allowResumeNFCReading = allowResumeNFCReading
    }

    override fun setAllowSkipReadingAfterAttempts(allowSkipReadingAfterAttempts: Int) {
        this.allowSkipReadingAfterAttempts = allowSkipReadingAfterAttempts
    }

    override fun setAllowedDataGroupsToRead(allowedDataGroupsToRead: List<DataGroup>?) {
        this.allowedDataGroupsToRead = allowedDataGroupsToRead
    }

    override fun setExtendedLengthAPDUPreference(extendedLengthAPDUPreference: ExtendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference
    }

    override fun setShouldReadImages(shouldReadImages: Boolean) {
        this.shouldReadImages = shouldReadImages
    }

    override fun setShouldShowInstructionCarousel(shouldShowInstructionCarousel: Boolean) {
        this.shouldShowInstructionCarousel = shouldShowInstructionCarousel
    }

    override fun setShouldShowNFCResult(shouldShowNFCResult: Boolean) {
        this.shouldShowNFCResult = shouldShowNFCResult
    }

    /**
     * Sets CSCA Master List
     *
     * @param versionInfo               Identifies the CSCA Master List
     * @param masterListInputStream     It is the CSCA Master List that contains all the CSCA certificates signed by CSCA Authority.
     * @param certificateInputStream    The certificate input stream to derive the master list signer certificate from
     */
    override fun setCSCAMasterList(versionInfo: String, masterListInputStream: InputStream, certificateInputStream: InputStream) {
        // Clearing first makes this a replace. After two addCSCAMasterList calls the view holds 2
        // stores, and one setCSCAMasterList call then leaves 1. If building the new store throws,
        // the list stays empty.
        _trustedCertStores.clear()
        addCSCAMasterList(versionInfo, masterListInputStream, certificateInputStream)
    }
    /**
     * Uses "csca" as the version info when none is given.
     */
    override fun setCSCAMasterList(masterListInputStream: InputStream, certificateInputStream: InputStream) {
        setCSCAMasterList("csca", masterListInputStream, certificateInputStream)
    }

    /**
     * Adds CSCA Master List
     *
     * @param versionInfo               Identifies the CSCA Master List
     * @param masterListInputStream     It is the CSCA Master List that contains all the CSCA certificates signed by CSCA Authority.
     * @param certificateInputStream    The certificate input stream to derive the master list signer certificate from
     */
    override fun addCSCAMasterList(versionInfo: String, masterListInputStream: InputStream, certificateInputStream: InputStream) {
        // Builds one store from both streams through CertUtil. If this throws, nothing is added
        // and the earlier stores remain.
        val trustedCertStore: TrustedCertStore = CertUtil.createTrustedCertStore(versionInfo, masterListInputStream, certificateInputStream)
        _trustedCertStores.add(trustedCertStore)
    }

    override fun addCSCAMasterList(masterListInputStream: InputStream, certificateInputStream: InputStream) {
        addCSCAMasterList("csca", masterListInputStream, certificateInputStream)
    }
}
