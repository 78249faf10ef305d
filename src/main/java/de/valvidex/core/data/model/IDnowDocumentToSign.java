package de.valvidex.core.data.model;

import de.valvidex.core.util.IDnowCommonUtils;

/**
 * A document of the signing flow: its name and, once written to the app's files, its path.
 */
public class IDnowDocumentToSign {

    private final String documentName;
    /**
     * Null until setDocumentFilePath is called; getHrefLink passes whatever it holds, null
     * included, to the link formatter.
     */
    private String documentFilePath;

    public IDnowDocumentToSign(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentFilePath() {
        return documentFilePath;
    }

    /**
     * A link to the written file, titled with the document name.
     */
    public String getHrefLink() {
        return IDnowCommonUtils.formatDocumentLink(documentName, documentFilePath);
    }

    public void setDocumentFilePath(String documentFilePath) {
        this.documentFilePath = documentFilePath;
    }
}
