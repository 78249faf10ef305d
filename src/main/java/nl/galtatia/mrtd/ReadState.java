/*
 * Holds the state shared by the read steps: the fixed collaborators, the running ReaderStatus, the
 * COM and SOD results, the data group number lists and the data group cache. recordFailure moves
 * the status into a failed state. It raises the status to FAILED_FATAL when the reader reports a
 * lost tag, or, for recoverable failures, when a security status word appears anywhere in the
 * exception's cause chain. ReadCache keeps the raw COM and SOD bytes, which ComSodStep reuses
 * before going to the card.
 */
package nl.galtatia.mrtd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.scuba.smartcards.CardServiceException;
import org.jmrtd.AccessKeySpec;
import nfc.ChipService;
import passport.access.AccessControlReport;
import passport.access.AuthenticationResult;
import access.PassportLogger;
import passport.access.ReaderCallbacks;

class ReadState {

    // Immutable properties:
    final Stack<ReadStatsBuilder> stack;
    final ChipService reader;
    final ReaderCallbacks listener;
    final TraceLog traceLog;
    final PassportLogger logger;
    final ReadCache cache;

    // Mutable properties:
    ReaderStatus status;
    TaggedData comFile;
    TaggedData sodFile;
    List comDataGroups;
    List dataGroupNumbers;
    List securityInfoList;
    final AccessControlReport chipAuthStatus;
    AuthenticationResult authResult;
    List comDgNumbers;
    List sodDgNumbers;
    List securityInfoTags;
    /**
     * Maps a data group number to a TaggedData of raw bytes and parsed object. SecInfoStep and
     * DataGroupStep fill it.
     */
    Map dataGroupCache;

    ReadState(
Stack<ReadStatsBuilder> stack,
        ChipService reader,
        ReaderCallbacks listener,
        TraceLog traceLog,
        PassportLogger logger,
        ReadCache cache) {

        this.chipAuthStatus = new AccessControlReport();
        this.authResult = new AuthenticationResult();
        this.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
        this.comDgNumbers = new ArrayList();
        this.sodDgNumbers = new ArrayList(16);
        this.securityInfoTags = new ArrayList();
        this.dataGroupCache = new HashMap();

        this.stack = stack;
        this.reader = reader;
        this.listener = listener;
        this.traceLog = traceLog;
        this.logger = logger;
        this.cache = cache;
    }

    /**
     * Only a CardServiceException counts. Its status word is cut to 16 bits, so 0x6982 compares
     * equal whatever the upper bits of getSW are.
     */
    private static boolean isSecurityFailure(Throwable e1) {
        if (!(e1 instanceof CardServiceException)) {
            return false;
        }
        final CardServiceException cse = (CardServiceException) e1;
        final short sw = (short) cse.getSW();
        return sw == (short) 0x6882 // secure messaging not supported
            || sw == (short) 0x6982 // security status not satisfied
            || sw == (short) 0x6988; // incorrect secure messaging data objects
    }

    /**
     * Checks the exception itself and then each cause in turn. The walk stops at a null cause or
     * at a cause that points to itself.
     */
    private static boolean isCausedBySecurityFailure(Throwable e1) {
        if (e1 == null) {
            return false;
        }
        if (isSecurityFailure(e1)) {
            return true;
        }
        while (true) {
            final Throwable cause = e1.getCause();
            if (cause == null || e1 == cause) {
                return false;
            }
            if (isSecurityFailure(cause)) {
                return true;
            }
            e1 = cause;
        }
    }

    /**
     * Records that an operation has failed in this reading state.
     * Ensures the reading state status is updated appropriately.
     */
    void recordFailure(Exception e1, boolean recoverable) {
        this.status = ReaderStatus.coerceToFailed(this.status);

        // A continuable failure whose reason is FINE gets UNKNOWN, so a failed status never
        // carries a fine reason.
        if (this.status == ReaderStatus.FAILED_CAN_CONTINUE && this.status.getReasonCode() == ReaderStatus.ReasonCode.FINE) {
            this.status = ReaderStatus.FAILED_CAN_CONTINUE.withReasonCode(ReaderStatus.ReasonCode.UNKNOWN);
        }

        // A lost tag is fatal whether or not the failure is recoverable, while a security failure
        // is fatal only when it is recoverable. Both cases use the TAG_LOST reason.
        if (reader.isTagLost(e1) || (recoverable && isCausedBySecurityFailure(e1))) {
            this.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.TAG_LOST);
        }
    }

    /**
     * Raw COM and SOD bytes for ComSodStep, which checks them before reading the card and
     * overwrites them after a card read.
     */
    static class ReadCache implements Serializable {
        AccessKeySpec accessKey;
        byte[] comBytes;
        byte[] sodBytes;
        HashMap dataGroupBytes = new HashMap();
    }
}
