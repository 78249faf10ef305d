/*
 * Result callback for DocumentSigningTask: either the absolute path of the written document or an
 * error.
 */
package app.idnow.support;

public interface SigningCallback {
    void onFinished(String documentAbsolutePath);
    void onError();
}
