package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.DataGroup;
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/** Settings of a flow that reads the document's chip. */
@Keep
public interface NFCFlowInterface {
    /**
     * No setter, so this interface can't replace the configuration, only return it.
     */
    NFCResultScreenConfiguration getNFCResultScreenConfiguration();
    /**
     * Without the get prefix Kotlin cannot use this as a property.
     */
    int allowSkipReadingAfterAttempts();
    void setAllowSkipReadingAfterAttempts(int allowSkipReadingAfterAttempts);
    /**
     * The get prefix makes Kotlin see the property allowResumeNFCReading.
     */
    boolean getAllowResumeNFCReading();
    void setAllowResumeNFCReading(boolean allowResumeNFCReading);
    List<DataGroup> getAllowedDataGroupsToRead();
    void setAllowedDataGroupsToRead(List<DataGroup> allowedDataGroupsToRead);
    boolean shouldShowInstructionCarousel();
    void setShouldShowInstructionCarousel(boolean shouldShowInstructionCarousel);
    boolean shouldReadImages();
    void setShouldReadImages(boolean shouldReadImages);
    boolean shouldShowNFCResult();
    void setShouldShowNFCResult(boolean shouldShowNFCResult);
    AccessControlOption getAccessControlOption();
    void setAccessControlOption(AccessControlOption accessControlOption);
    ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference();
    void setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference);
    /**
     * The element type is Object, so callers must cast each store.
     */
    Collection<Object> getTrustedCertStores();
    void setCSCAMasterList(String versionInfo, InputStream masterListInputStream, InputStream certificateInputStream);
    void setCSCAMasterList(InputStream masterListInputStream, InputStream certificateInputStream);
    void addCSCAMasterList(String versionInfo, InputStream masterListInputStream, InputStream certificateInputStream);
    void addCSCAMasterList(InputStream masterListInputStream, InputStream certificateInputStream);
}
