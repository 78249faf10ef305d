/*
 * Serves as the shared base for results, each holding the reading session its subclass passes to
 * the constructor.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public abstract class BaseResult {
    private final ReadIDSession readIDSession;

    protected BaseResult(ReadIDSession readIdSession) {
        this.readIDSession = readIdSession;
    }

    public final ReadIDSession getReadIDSession() {
        return readIDSession;
    }
}
