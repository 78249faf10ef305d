/*
 * Reads the COM and SOD files for a reading session. It uses the bytes held in the session cache
 * first and goes to the card only when those bytes are absent or do not parse, writing any fresh
 * bytes back into the cache. A failed COM is recorded but reading goes on, while a failed SOD sets
 * a fatal status with the COULD_NOT_READ_SOD reason and marks the hash, signature and certificate
 * checks as failed. The data group numbers from both files are then stored in the shared ReadState
 * lists, and any difference between the two lists is logged.
 */
package nl.galtatia.mrtd;

import java.io.IOException;
import java.util.logging.Level;

import net.sf.scuba.smartcards.CardServiceException;
import result.DocumentNamespace;
import result.AuthenticationStatus;
import org.jmrtd.lds.SODFile;
import passport.access.AccessControlErrorCode;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;

class ComSodStep implements ReadStep {

    private final DocumentNamespace cardService;

    ComSodStep(DocumentNamespace cardService) {
        this.cardService = cardService;
    }

    /**
     * Returns the cached COM when its bytes parse to a non-null tag. Otherwise it reads the bytes
     * from the card, replaces the cache entry and parses them, so cached bytes that give no parsed
     * object are re-read once per call.
     */
    private TaggedData readCom(ReadState s) throws IOException, CardServiceException {
        byte[] comBytes = s.cache.comBytes;
        TaggedData comFile = null;

        if (comBytes != null) {
            comFile = DocumentReader.createComFile(cardService, comBytes, s.traceLog);
            if (comFile.getTag() != null) {
                return comFile;
            }
        }

        comBytes = DocumentReader.readComBytes(cardService, s.reader);
        s.cache.comBytes = comBytes;
        return DocumentReader.createComFile(cardService, comBytes, s.traceLog);
    }

    /**
     * Same cache-then-card order as readCom, applied to the SOD bytes.
     */
    private TaggedData readSod(ReadState s) throws IOException, CardServiceException {
        byte[] sodBytes = s.cache.sodBytes;
        TaggedData sodFile = null;

        if (sodBytes != null) {
            sodFile = DocumentReader.createSodFile(cardService, sodBytes, s.traceLog);
            if (sodFile.getTag() != null) {
                return sodFile;
            }
        }

        sodBytes = DocumentReader.readSodBytes(cardService, s.reader);
        s.cache.sodBytes = sodBytes;
        return DocumentReader.createSodFile(cardService, sodBytes, s.traceLog);
    }

    @Override
    public void execute(ReadState s) {
        s.traceLog.logFlag(ProcessLogMessage.READ_COM_SOD_START);
        /* COM. */
        s.comFile = null;
        try {
            s.comFile = readCom(s);
            // Turns an unparsed result into an exception, so it takes the same failure path as a
            // read error.
            if (s.comFile.getTag() == null) {
                throw new NullPointerException("Interpreted object was null");
            }
        } catch (Exception e) {
            // Not recoverable: the status becomes fatal here only if the reader reports the tag as
            // lost.
            s.recordFailure(e, false);
            s.traceLog.logError(AccessControlErrorCode.READ_COM_FAILED, e);
            s.logger.log(Level.WARNING, e);
        }
        /* SOD. */
        s.sodFile = null;
        try {
            s.sodFile = readSod(s);
            if (s.sodFile.getTag() == null) {
                throw new NullPointerException("Interpreted security object was null");
            }
        } catch (Exception e) {
            s.recordFailure(e, false);
            // Only when the status is not already FAILED_FATAL is it replaced with the SOD reason
            // and the error logged here.
            if (s.status != ReaderStatus.FAILED_FATAL) {
                s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.COULD_NOT_READ_SOD);
                s.traceLog.logError(AccessControlErrorCode.READ_SOD_FAILED, e);
                s.logger.log(Level.WARNING, e);
            }
        }

        /* Read DG numbers (from SOD). */
        s.comDgNumbers.clear();
        // Reached after any SOD failure above. The status guard repeats the catch block's guard,
        // so the fatal status is set even when that block did not set it.
        if (s.sodFile == null || s.sodFile.getTag() == null) {
            s.authResult.setHashCheck(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.READ_ERROR_CONFIGURATION_FAILURE, null)
                    .setSignatureCheck(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.READ_ERROR_CONFIGURATION_FAILURE)
                    .setCertificateCheck(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.READ_ERROR_CONFIGURATION_FAILURE, null);

            if (s.status != ReaderStatus.FAILED_FATAL) {
                s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.COULD_NOT_READ_SOD);
            }
        } else {
            // The parsed tag is cast to SODFile, so whatever createSodFile returns as the SOD tag
            // must be a SODFile. comDgNumbers holds the numbers taken from the SOD.
            s.comDgNumbers.addAll(DocumentReader.getDataGroupNumbers((SODFile) s.sodFile.getTag()));
        }

        /* Read DG numbers (from COM). */
        s.sodDgNumbers.clear();
        if (s.comFile != null && s.comFile.getTag() != null) {
            // sodDgNumbers holds the numbers taken from the COM, and stays empty when the COM
            // failed.
            s.sodDgNumbers.addAll(DocumentReader.getDataGroupNumbersFromFile(cardService, s.comFile.getTag()));
        }
        // List equality compares elements one by one in order, so the same numbers in a different
        // order also count as a mismatch.
        if (!s.comDgNumbers.equals(s.sodDgNumbers)) {
            // The COM label is filled from sodDgNumbers and the SOD label from comDgNumbers, which
            // matches where each list's contents came from.
            s.traceLog.logText(AccessControlErrorCode.READ_COM_SOD_DG_NUMBERS_NOT_EQUAL, String.format("COM: %s, SOD: %s", s.sodDgNumbers.toString(), s.comDgNumbers.toString()));
        }

        s.traceLog.logStatus(ReadingEndMessage.READ_COM_SOD_END, s.status);
    }
}
