package de.valvidex.core.ui.viewinterface;

/**
 * This interface define a list of callbacks related to abort operation
 */
public interface IDnowAbortCallback {

    /**
     * This function is called when the ident is aborted.
     *
     * @param cause the cause of the abort
     */
    public void abortIdent(String cause);
}
