/*
 * Runs the primary access-control stage of a chip read: it opens the chip connection, looks for
 * PACE in the card access file, tries PACE when allowed and enabled, selects the applet, falls
 * back to BAC when PACE was not used, and may retry PACE afterwards. Each attempt's outcome is
 * written into the shared AccessControlReport, which is the read state's chipAuthStatus, while
 * progress goes to the ReadState's status, trace log and listener. Later steps read what earlier
 * steps recorded in the report, so the order detect, PACE, select, BAC, PACE retry matters. The
 * ReadState status is the main control signal: once it is fatal, most steps do nothing.
 */
package nl.galtatia.mrtd;

import java.util.logging.Level;

import passport.access.AccessControlErrorCode;
import passport.access.AccessControlReport;
import passport.access.AuthenticationResult;
import passport.access.DocumentVerifier;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import bap.BapKeySpec;
import lombok.SneakyThrows;
import org.jmrtd.CardServiceProtocolException;
import nfc.ChipService;
import org.jmrtd.BACKeySpec;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.PACEResult;
import result.AccessKeyType;
import result.PresentationResult;
import result.PresentationResult.PresentationOutcome;
import result.PresentationResult.SuccessLevel;

/**
 * One instance holds a fixed config, key and verifier; everything that belongs to a single read
 * lives in the ReadState passed to execute.
 */
class AccessControlProcedure implements ReadStep {

    private final LdsConfig config;
    private final AccessKeySpec keySpec;
    /**
     * Used only to verify the chip-authentication-mapping challenge against the card security
     * file; progress events go to s.listener instead.
     */
    private final DocumentVerifier listener;

    AccessControlProcedure(LdsConfig config, AccessKeySpec keySpec, DocumentVerifier listener) {
        this.config = config;
        this.keySpec = keySpec;
        this.listener = listener;
    }

    /**
     * Reads the card access file and picks a PACEInfo from it. Returns null when status is already
     * fatal, UNKNOWN when the reader returns no file, NOT_SUPPORTED when the file has no tag,
     * holds no matching PACEInfo or reading throws, and SUPPORTED with the chosen info otherwise.
     */
    private PaceProbe probePaceSupport(ReadState s, LdsConfig.PaceSupportSource paceSupportSource, LdsConfig.AgreementPreference agreementPreference) {
        if (!s.status.isFatal()) {
            try {
                TaggedData casTd = DocumentReader.readCardAccessFile(s.reader, s.status, s.traceLog);
                if (casTd == null) {
                    return new PaceProbe(null, PaceProbe.ProbeOutcome.UNKNOWN);
                }
                // A tag of another type throws ClassCastException, which the catch below turns
                // into NOT_SUPPORTED.
                CardAccessFile cas = (CardAccessFile) casTd.getTag();
                if (cas == null) {
                    return new PaceProbe(null, PaceProbe.ProbeOutcome.NOT_SUPPORTED);

                }
                // Which PACEInfo is chosen depends on the configured support source and agreement
                // preference.
                PACEInfo paceInfo = ChipAuthInfoUtil.findPaceInfo(cas.getSecurityInfos(), paceSupportSource, agreementPreference);
                if (paceInfo == null) {
                    s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_PACE_NO_INFO);
                    return new PaceProbe(null, PaceProbe.ProbeOutcome.NOT_SUPPORTED);
                }
                return new PaceProbe(paceInfo, PaceProbe.ProbeOutcome.SUPPORTED);
            } catch (Exception e) {
                // The exception is logged but status is left unchanged, so reading continues as if
                // the chip had no PACE.
                s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_SUPPORT_FAILED, e);
                /* NOTE: Assume Pace is NOT supported. */
                return new PaceProbe(null, PaceProbe.ProbeOutcome.NOT_SUPPORTED);
            }
        }
        return null;
    }

    /**
     * Turns the probe into a report entry and returns the PACEInfo, or null. A null probe (fatal
     * status) and UNKNOWN leave the report untouched; SUPPORTED records PACE as present but not
     * performed, the state the retry in runAccessControl looks for.
     */
    private PACEInfo detectPace(ReadState s, AccessControlReport report) {
        PACEInfo paceInfo;
        PaceProbe paceProbe;
        // The lock serializes probes from threads sharing this instance; the report update below
        // runs outside it.
        synchronized (this) {
            paceProbe = probePaceSupport(s, config.getPaceSupportSource(), config.getAgreementPreference());
            if (paceProbe != null) {
                paceInfo = paceProbe.info;
            } else {
                return null;
            }
        }
        switch (paceProbe.outcome) {
            case SUPPORTED: {
                report.recordPace(PresentationOutcome.PRESENT_NOT_PERFORMED, SuccessLevel.PRESENCE_DETECTED, keySpec, paceInfo, null);
                break;
            }
            case NOT_SUPPORTED: {
                report.recordPace(PresentationOutcome.NOT_PRESENT, SuccessLevel.NOT_SUPPORTED, keySpec, null, null);
                break;
            }
        }
        return paceInfo;
    }

    /**
     * Runs PACE with the object identifier and parameter spec taken from paceInfo and returns the
     * result, or null when status was already fatal or the attempt failed. A null paceInfo makes
     * the call throw inside the try, so it ends in the failure branch like any other error.
     */
    private PACEResult performPace(ReadState s, LdsConfig config, final PACEInfo paceInfo, AccessKeySpec keySpec, AccessControlReport report) {
        if (!s.status.isFatal()) {
            PACEResult pr;
            try {
                pr = s.reader.doPace(keySpec, paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()), null);
                /* success */
                report.recordPace(PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED, SuccessLevel.SUCCEEDED, keySpec, paceInfo, pr);
            } catch (Exception e) {
                pr = null;
                // recordFailure may change status based on the exception, and the check below
                // reads status after that call.
                s.recordFailure(e, false);
                if (s.status.isFatal()) {
                    /* unexpected problem. */
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_FAILED_UNEXPECTEDLY, e);
                    s.logger.log(Level.WARNING, e);
                    report.recordPace(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                    // An existing FAILED_FATAL is kept as it is; any other fatal status is
                    // replaced by FAILED_FATAL with an access-denied reason.
                    if (!ReaderStatus.FAILED_FATAL.equals(s.status)) {
                        s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    }
                } else {
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_FAILED_ACCESS_DENIED, e);
                    s.logger.log(Level.FINE, e);
                    report.recordPace(PresentationResult.PresentationOutcome.PRESENT_FAILED, SuccessLevel.INSUFFICIENT_CREDENTIALS, keySpec, paceInfo, null);
                    // With access control enabled, a wrong-key PACE failure is only
                    // FAILED_CAN_CONTINUE so BAC can still run; with it disabled no fallback
                    // exists, so the failure is fatal.
                    if (config.isAccessControlEnabled()) {
                        s.status = ReaderStatus.FAILED_CAN_CONTINUE.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    } else {
                        s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    }
                }
            }
            return pr;
        }
        return null;
    }

    /**
     * Runs BAC with a BAC or BAP key; any other key type throws IllegalArgumentException before
     * status is even checked. Success and each failure kind are recorded in the report, and status
     * is forced only in the fatal case.
     */
    private void performBac(ReadState s, AccessKeySpec keySpec, AccessControlReport report) {
        BACResult br;
        if (!(keySpec instanceof BACKeySpec ||
                keySpec instanceof BapKeySpec)) {
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        }
        if (!s.status.isFatal()) {
            try {
                br = s.reader.doBac(keySpec);
                /* success */
                report.recordBac(PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED, SuccessLevel.SUCCEEDED, keySpec, br);
            } catch (Exception e) {
                s.recordFailure(e, false);
                if (s.status.isFatal()) {
                    /* unexpected problem. */
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_BAC_FAILED_UNEXPECTEDLY, e);
                    s.logger.log(Level.WARNING, e);
                    report.recordBac(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, null);
                    /* escaping this step is fatal. */
                    s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.TAG_LOST);
                } else if(e instanceof CardServiceProtocolException && ((CardServiceProtocolException) e).getStep() == 0x01) {
                    // A failure reported at protocol step 1 is recorded as NOT_SUPPORTED rather
                    // than as wrong credentials.
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_BAC_FAILED_ACCESS_DENIED, e);
                    s.logger.log(Level.FINE, e);
                    report.recordBac(PresentationResult.PresentationOutcome.PRESENT_FAILED, SuccessLevel.NOT_SUPPORTED, keySpec, null);
                } else {
                    // Any other non-fatal error counts as wrong credentials; status stays as
                    // recordFailure left it.
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_BAC_FAILED_ACCESS_DENIED, e);
                    s.logger.log(Level.FINE, e);
                    report.recordBac(PresentationResult.PresentationOutcome.PRESENT_FAILED, SuccessLevel.INSUFFICIENT_CREDENTIALS, keySpec, null);
                }
            }
        }
    }

    /**
     * Decides whether BAC should run; the conditions are checked in order and the first match
     * wins. For example, with access control enabled, PACE not used, PACE enabled and retry
     * disabled, it returns false without touching the report.
     */
    private boolean shouldUseBac(ReadState s, AccessKeySpec keySpec, LdsConfig config, AccessControlReport report) {
        if (!config.isAccessControlEnabled()) {
            /* NOTE: Config says not to perform. */
            report.recordBac(PresentationResult.PresentationOutcome.UNKNOWN, SuccessLevel.USING_ALTERNATIVE_CONTROL, keySpec, null);
            return false;
        } else if (report.isPaceUsed()) {
            /* NOTE: already tried. */
            report.recordBac(PresentationResult.PresentationOutcome.UNKNOWN, SuccessLevel.USING_ALTERNATIVE_CONTROL, keySpec, null);
            return false;
            /* NOTE: can proceed with PACE, so fallback can be skipped. */
        } else if (config.isPaceEnabled() && !config.isPaceRetryEnabled()) {
            return false;
        } else if (keySpec instanceof PACEKeySpec && ((PACEKeySpec) keySpec).getKeyReference() != 1) {
            if (!report.isPaceAllowed()) {
                s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
            }
            return false;
        } else if (config.isComReadableWithoutAccess()) {
            return true;
        }

        /* NOTE: Is com file really accessible? */
        try {
            // Tries to read one byte without BAC. If this succeeds, the chip is treated as not
            // supporting BAC and false is returned; if it throws, BAC is needed and true is
            // returned.
            s.reader.getInputStream((short) 286, 223).read();
            /* NOTE: File is readable without BAC. */
            s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_BAC_NOT_SUPPORTED);
            report.recordBac(PresentationResult.PresentationOutcome.NOT_PRESENT, SuccessLevel.NOT_SUPPORTED, keySpec, null);
            return false;
        } catch (Exception e) {
            s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_CANNOT_READ_COM_WITHOUT_BAC, e);
            // recordFailure may make status fatal here, yet true is still returned; performBac
            // then skips the attempt because status is fatal.
            s.recordFailure(e, false);
            report.recordBac(PresentationResult.PresentationOutcome.PRESENT_NOT_PERFORMED, PresentationResult.SuccessLevel.INSUFFICIENT_CREDENTIALS, keySpec, null);
            return true;
        }
    }

    /**
     * Runs the full access-control sequence and returns whether a PACE or BAC block was actually
     * entered. Lombok's SneakyThrows lets checked exceptions from calls outside any try, such as
     * open() and resetSecureMessaging(), escape without being declared.
     */
    @SneakyThrows
    private boolean runAccessControl(ReadState s, AccessKeySpec keySpec, LdsConfig config, AccessControlReport report, AuthenticationResult authenticationResult) {
        ChipService service = s.reader;
        if (!service.isOpen()) {
            service.open();
        }
        // Detection runs even when PACE is disabled, so the report shows chip support and the
        // later retry has a paceInfo to use.
        PACEInfo paceInfo = detectPace(s, report);
        boolean attempted = false;
        if (report.isPaceAllowed() && config.isPaceEnabled()) {
            s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_PACE_START);
            // Each push of a ReadStatsBuilder is matched by a pop in a finally block, keeping the
            // stats stack balanced even when an exception escapes.
            s.stack.push(new ReadStatsBuilder());
            s.listener.setupAccessKey(AccessKeyType.PACE, keySpec);
            try {
                PACEResult pr = performPace(s, config, paceInfo, keySpec, report);
                // A null result with no failure recorded means performPace skipped the attempt
                // because status was fatal; that case is recorded as an unexpected failure in the
                // else branch.
                if (PresentationResult.PresentationOutcome.PRESENT_FAILED.equals(report.getPaceOutcome()) || pr != null) {
                    /* with chip authentication mapping the chip is verified as well */
                    if (pr != null && PACEInfo.MappingType.CAM.equals(pr.getMappingType())) {
                        // Under CAM the card security file is read and passed with the PACE result
                        // to the verifier; a failure here is only logged and does not change
                        // status.
                        try {
                            TaggedData cardSecurityFileEncoded = DocumentReader.readCardSecurityFile(service, s.status);
                            if (cardSecurityFileEncoded != null) {
                                listener.verifyEaccaChallenge((CardSecurityFile) cardSecurityFileEncoded.getTag(), pr, authenticationResult);
                            }
                        } catch (Exception e) {
                            s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_CAM_FAILED, e);
                        }
                    }
                } else {
                    report.recordPace(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                }
            } catch (Exception e) {
                s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_FAILED, e);
                report.recordPace(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                s.recordFailure(e, false);
            } finally {
                s.traceLog.logStatus(ReadingEndMessage.PRIMARY_ACCESS_CONTROL_PACE_END, s.status);
                // The listener receives the PACE end event with the report result and stats
                // carrying the current status.
                s.listener.performBac(AccessKeyType.PACE, keySpec, report.getResult(), s.stack.pop().setReaderStatus(s.status).build());
            }
            attempted = true;
        }
        /* Select the applet, unless reading has already failed. */
        try {
            if (!s.status.isFatal()) {
                service.selectApplet(report.isPaceUsed());
            } else {
                s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_NOT_SELECTING_APPLET);
                // Returning here skips BAC and the PACE retry once status is fatal.
                return attempted;
            }
        } catch (Exception e) {
            s.recordFailure(e, false);
            // Status becomes fatal with a could-not-select reason unless it already is the
            // FAILED_FATAL constant.
            if (s.status != ReaderStatus.FAILED_FATAL) {
                s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID);
                s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_SELECTING_APPLET_FAILED, e);
                s.logger.log(Level.WARNING, e);
            }
        }
        // BAC is considered only when PACE is not allowed or was not used.
        if (!report.isPaceAllowed() || !report.isPaceUsed()) {
            if (shouldUseBac(s, keySpec, config, report)) {
                s.stack.push(new ReadStatsBuilder());
                s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_BAC_START);
                s.listener.setupAccessKey(AccessKeyType.BAC, keySpec);
                try {
                    performBac(s, keySpec, report);
                } finally {
                    // A FAILED_CAN_CONTINUE left by a failed PACE is cleared once BAC has run, so
                    // later steps treat reading as live.
                    if (s.status ==  ReaderStatus.FAILED_CAN_CONTINUE) {
                        /* this case has now been handled.*/
                        s.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
                    }
                    /* Without complete access control, a failed or unavailable PACE leaves no access. */
                    if (!ReaderStatus.FAILED_FATAL.equals(s.status) && !report.isComplete()) {
                        // If access is still incomplete, status becomes fatal when PACE failed, is
                        // not allowed, or no retry will come. Example: PACE detected but not
                        // performed with retry enabled leaves status non-fatal so the retry below
                        // can run.
                        if (PresentationResult.PresentationOutcome.PRESENT_FAILED.equals(report.getPaceOutcome()) || !report.isPaceAllowed() || !config.isPaceRetryEnabled()) {
                            s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                        }
                    }
                    s.traceLog.logStatus(ReadingEndMessage.PRIMARY_ACCESS_CONTROL_BAC_END, s.status);
                    s.listener.performBac(AccessKeyType.BAC, keySpec, report.getResult(), s.stack.pop().setReaderStatus(s.status).build());
                }
                attempted = true;
            }
        }
        if (!s.status.isFatal() && !report.isComplete()) {
            // The retry runs only for PACE that was detected but never performed.
            if (config.isPaceRetryEnabled() && PresentationResult.PresentationOutcome.PRESENT_NOT_PERFORMED.equals(report.getPaceOutcome())) {
                /* NOTE: PACE was detected but not performed yet, so it is tried now. */
                s.stack.push(new ReadStatsBuilder());
                s.listener.setupAccessKey(AccessKeyType.PACE, keySpec);
                // Secure messaging is reset before the new PACE attempt, dropping any session left
                // by BAC.
                service.resetSecureMessaging();
                try {
                    PACEResult pr = performPace(s, config, paceInfo, keySpec, report);
                    // As in the first attempt, a null result with no failure recorded means the
                    // attempt was skipped; here that is recorded and made fatal.
                    if (!PresentationResult.PresentationOutcome.PRESENT_FAILED.equals(report.getPaceOutcome()) && pr == null) {
                        report.recordPace(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                        if (!ReaderStatus.FAILED_FATAL.equals(s.status)) {
                            s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                        }
                    }
                    if (PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED.equals(report.getPaceOutcome())) {
                        // After a successful retry the BAC entry is overwritten as not present, so
                        // the report credits PACE alone.
                        report.recordBac(PresentationResult.PresentationOutcome.NOT_PRESENT, SuccessLevel.NOT_SUPPORTED, keySpec, null);
                    }
                    /* make sure the applet is selected again.*/
                    service.selectApplet(true);
                } catch (Exception e) {
                    s.traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_FALLBACK_TO_BAC_FAILED, e);
                    report.recordPace(PresentationOutcome.PRESENT_FAILED, SuccessLevel.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                    if (!ReaderStatus.FAILED_FATAL.equals(s.status)) {
                        s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    }
                } finally {
                    // When both PACE and BAC ended as failed, no access method is left and status
                    // becomes fatal.
                    if (!ReaderStatus.FAILED_FATAL.equals(s.status) && PresentationResult.PresentationOutcome.PRESENT_FAILED.equals(report.getBacOutcome()) && PresentationResult.PresentationOutcome.PRESENT_FAILED.equals(report.getPaceOutcome())) {
                        s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    }

                    s.traceLog.logStatus(ReadingEndMessage.PRIMARY_ACCESS_CONTROL_END, s.status);
                    s.listener.performBac(AccessKeyType.PACE, keySpec, report.getResult(), s.stack.pop().setReaderStatus(s.status).build());
                }
            }
        }
        return attempted;
    }

    /**
     * Sets the key on the shared report before running. If reading failed without any PACE or BAC
     * block being entered, the listener still receives one UNKNOWN event so it sees this stage
     * end.
     */
    @Override
    public void execute(ReadState s) {
        s.traceLog.logFlag(ProcessLogMessage.PRIMARY_ACCESS_CONTROL_START);
        s.chipAuthStatus.setKeySpec(keySpec);
        boolean attempted = runAccessControl(s, keySpec, config, s.chipAuthStatus, s.authResult);
        /* no access control was attempted and reading has failed */
        if (s.status.isFatal() && !attempted) {
            s.listener.setupAccessKey(AccessKeyType.UNKNOWN, keySpec); /* access key not determined */
            s.listener.performBac(AccessKeyType.UNKNOWN, keySpec, s.chipAuthStatus.getResult(),
                    new ReadStatsBuilder().setReaderStatus(s.status).build());
        }
    }

    /**
     * Pairs a chosen PACEInfo with the probe outcome; probePaceSupport sets info only for
     * SUPPORTED.
     */
    private static class PaceProbe {
        public enum ProbeOutcome {
            UNKNOWN,
            SUPPORTED,
            NOT_SUPPORTED           /* PACEInfo will be null. */
        }

        private final PACEInfo info;
        private final ProbeOutcome outcome;


        public PaceProbe(PACEInfo info, ProbeOutcome outcome) {
            this.info = info;
            this.outcome = outcome;
        }
    }
}
