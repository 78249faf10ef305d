/*
 * NFC access key holding an MRZ string, always tied to DocumentType.EU_DRIVING_LICENCE.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class EDLNFCAccessKey extends NFCAccessKey {

    private final String mrz;

    public EDLNFCAccessKey(String mrz) {
        super(DocumentType.EU_DRIVING_LICENCE);

        this.mrz = mrz;
    }

    public String getMRZ() {
        return mrz;
    }
}
