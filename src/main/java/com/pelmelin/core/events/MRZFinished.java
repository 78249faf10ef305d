/*
 * Event named "mrz_finished" that holds a result attribute and an optional document_type
 * attribute, and reads both back through getters from the ReadIDEvent attribute store.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZFinished extends ReadIDEvent {

    public static final String NAME = "mrz_finished";


    public MRZFinished(String result) {
        this(result, null);
    }

    public MRZFinished(String result, String documentType) {
        super(NAME);
        addAttribute("result", result);
        // A null document type is skipped, so the one-argument constructor stores only the result.
        if (documentType != null) {
            addAttribute("document_type", documentType);
        }
    }

    public String getDocumentType() {
        return getAttribute("document_type");
    }

    public String getResult() {
        return getAttribute("result");
    }

}
