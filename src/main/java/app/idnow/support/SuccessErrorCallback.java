/*
 * Two-outcome callback with no arguments: either success or error.
 */
package app.idnow.support;

public interface SuccessErrorCallback {

    void onSuccess();

    void onError();
}
