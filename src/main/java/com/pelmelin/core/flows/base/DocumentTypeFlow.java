package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.util.Arrays;
import java.util.List;

/** Holds the document types a flow accepts and whether a personal number is required. */
@Keep
public class DocumentTypeFlow implements DocumentTypeFlowInterface {

    /**
     * Every DocumentType is allowed by default. Arrays.asList is fixed-size, so add or remove on
     * it throws.
     */
    private List<DocumentType> allowedDocumentTypes = Arrays.asList(DocumentType.values());
    private boolean requirePersonalNumber = false;

    @Override public List<DocumentType> getAllowedDocumentTypes() { return allowedDocumentTypes; }

    @Override public void setAllowedDocumentTypes(DocumentType... allowedDocumentTypes) {
        // With no arguments this stores an empty list.
        setAllowedDocumentTypes(Arrays.asList(allowedDocumentTypes));
    }

    @Override public void setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes) {
        // The caller's list is stored as given, not copied, so later changes to it show through.
        this.allowedDocumentTypes = allowedDocumentTypes;
    }

    @Override public boolean shouldRequirePersonalNumber() { return requirePersonalNumber; }
    @Override public void setShouldRequirePersonalNumber(boolean value) { this.requirePersonalNumber = value; }
}
