/*
 * Serializable base for NFC access keys that stores the document type each subclass passes in.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.io.Serializable;

@Keep
public abstract class NFCAccessKey implements Serializable {

    private final DocumentType documentType;

    protected NFCAccessKey(DocumentType documentType) {
        this.documentType = documentType;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }
}
