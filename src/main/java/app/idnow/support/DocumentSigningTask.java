/*
 * Writes a Base64-encoded document into the app's private files directory on a background thread.
 * Back on the UI thread it records where the file was written and reports the result through
 * SigningCallback. The file name decides which record is updated: the two fixed names fill a
 * placeholder in the approval phrase template with a document link and save the phrase at index 0
 * or 1; any other name sets the path on matching documents-to-sign entries. A failed write
 * produces null, which turns into onError.
 */
package app.idnow.support;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowQesApprovalPhrase;
import de.valvidex.core.data.model.IDnowDocumentToSign;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.IDnowCommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public final class DocumentSigningTask extends AsyncTask<String, Void, String> {
    // Parameters
    public final SigningCallback callback;
    public final String fileName;
    public final String base64Content;
    public final String phraseTemplate;
    public final String signatureImage;


    public DocumentSigningTask (String base64Content,
                                String fileName,
                                String phraseTemplate,
                                String signatureImage,
                                SigningCallback callback) {
        super();
        this.base64Content = base64Content;
        this.fileName = fileName;
        this.callback = callback;
        this.phraseTemplate = phraseTemplate;
        this.signatureImage = signatureImage;
    }

    /**
     * Called from onPostExecute on the UI thread; filePath is null when doInBackground failed.
     */
    public final void updateDocumentPath (String filePath) {
        if (filePath != null) {

            IDnowQesApprovalPhrase[] approvalPhrases = IDnowDataStorageManager.getInstance().getQesApprovalPhrases();
            IDnowDocumentToSign[] documentToSigns = IDnowDataStorageManager.getInstance().getDocumentsToSign();

            // Approval phrases are read from storage, changed in place and saved back as a whole
            // array; the two fixed names need the stored array to hold at least one or two entries
            // respectively.
            if (fileName.equals("qes_contract.pdf")) {
                String phrase = phraseTemplate.replace("$(signatureContract)", IDnowCommonUtils.formatDocumentLink(signatureImage , filePath));
                approvalPhrases[0].setPhrase(phrase);
                IDnowDataStorageManager.getInstance().saveQesApprovalPhrases(approvalPhrases);
            } else if (fileName.equals("qes_my_data_doc.pdf")) {
                String phrase = phraseTemplate.replace("$(myData)", IDnowCommonUtils.formatDocumentLink(signatureImage , filePath));
                approvalPhrases[1].setPhrase(phrase);
                IDnowDataStorageManager.getInstance().saveQesApprovalPhrases(approvalPhrases);
            } else {
                Arrays.stream(documentToSigns).forEach(idNowDocumentToSign -> {
                    // An entry matches when its document name plus ".pdf" equals the file name, so
                    // an entry named "terms" matches "terms.pdf"; entries that do not match keep
                    // their previous path.
                    if ((idNowDocumentToSign.getDocumentName() + ".pdf").equals(fileName)) {
                        idNowDocumentToSign.setDocumentFilePath(filePath);
                    }
                });

                IDnowDataStorageManager.getInstance().setDocumentsToSign(documentToSigns);
            }

            callback.onFinished(filePath);
        } else {
            callback.onError();
        }
    }

    /**
     * The execute arguments are ignored; all input comes from the constructor fields.
     */
    @Override
    public final String doInBackground(String... args) {
        final String filePath;

        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // handles the same way as an I/O failure.
            byte[] decodedStringArray = Base64.decode(base64Content, Base64.DEFAULT);
            Context context = IDnowOrchestrator.getAppContext();
            File file = new File(context.getFilesDir(), fileName);
            // Append is false, so an existing file with the same name is truncated and replaced.
            FileOutputStream outputStream = new FileOutputStream(file, false);
            outputStream.write(decodedStringArray);
            outputStream.flush();
            outputStream.close();
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes onPostExecute route to callback.onError.
            return null;
        }

        return filePath;
    }

    @Override
    public final void onPostExecute(String result) {
        updateDocumentPath(result);
    }
}
