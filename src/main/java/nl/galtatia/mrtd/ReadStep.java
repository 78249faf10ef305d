package nl.galtatia.mrtd;

import net.sf.scuba.smartcards.CardServiceException;

/**
 * One stage of a read; stages share and update a single ReadState.
 */
interface ReadStep {
    /**
     * Runs a discrete step of the reading process.
     */
    public void execute(ReadState s) throws CardServiceException;
}
