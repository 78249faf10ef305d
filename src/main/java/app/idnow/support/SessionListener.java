/*
 * Callback contract: a query on whether errors should be logged, plus network error, abort and
 * finish notifications.
 */
package app.idnow.support;

public interface SessionListener {

    boolean shouldLogError();

    void onNetworkError();

    void onAbort();

    void onFinish();
}
