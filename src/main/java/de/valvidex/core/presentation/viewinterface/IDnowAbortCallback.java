/*
 * Callback for reporting an aborted identification with its reason string.
 */
package de.valvidex.core.presentation.viewinterface;

public interface IDnowAbortCallback {
    void abortIdent(String aReason);
}
