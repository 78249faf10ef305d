package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.util.List;

/** Settings of a flow that lets the user pick among document types. */
@Keep
public interface DocumentTypeFlowInterface {
    List<DocumentType> getAllowedDocumentTypes();
    /**
     * Both setters replace the whole list; the varargs form only wraps its arguments.
     */
    void setAllowedDocumentTypes(DocumentType... allowedDocumentTypes);
    void setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes);
    boolean shouldRequirePersonalNumber();
    void setShouldRequirePersonalNumber(boolean shouldRequirePersonalNumber);
}
