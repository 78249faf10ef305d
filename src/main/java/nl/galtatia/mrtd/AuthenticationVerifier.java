/*
 * Runs the authentication step of a document read. It performs active authentication (AA) and chip
 * authentication (CA) as the document settings allow, then hands the cached data groups, the
 * security object and both results to the verifier, and stores the verifier's outcome in the
 * shared read state. execute is the entry point and calls verifyChipAuthentication, which itself
 * calls verifyActiveAuthentication before attempting CA. Protocol failures are logged, passed to
 * state.recordFailure and written into the authentication result rather than thrown. execute
 * always pops its statistics builder and notifies the listener in its finally block.
 */
package nl.galtatia.mrtd;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import result.DocumentNamespace;
import result.ActiveAuthInfo;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.ChipAuthResult;
import org.jmrtd.lds.SODFile;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.protocol.EACCAAPDUSender;
import nl.galtatia.mrtd.util.Hex;
import passport.access.AccessControlErrorCode;
import passport.access.ActiveAuthChecker;
import passport.access.AuthenticationResult;
import passport.access.ChallengeSource;
import passport.access.ChipAuthChallenge;
import passport.access.DocumentVerifier;
import passport.access.ProcessLogMessage;
import passport.access.ReaderSession;
import passport.access.ReadingEndMessage;

class AuthenticationVerifier implements ReadStep {
    private final DocumentNamespace verificationConfig;
    private final LdsConfig document;
    private final DocumentVerifier reporter;
    private final ReaderSession resultBuilder;
    private final ChallengeSource challengeSource;
    private final ActiveAuthChecker authenticationChecker;
    private final Random random;

    AuthenticationVerifier(DocumentNamespace verificationConfig, LdsConfig document, DocumentVerifier reporter,
                           ReaderSession resultBuilder, ChallengeSource challengeSource,
                           ActiveAuthChecker authenticationChecker, Random random) {
        this.verificationConfig = verificationConfig;
        this.document = document;
        this.reporter = reporter;
        this.resultBuilder = resultBuilder;
        this.challengeSource = challengeSource;
        this.authenticationChecker = authenticationChecker;
        // Any Random that is not a SecureRandom, null included, is replaced with a fresh
        // SecureRandom. The default AA challenge therefore always comes from a SecureRandom.
        this.random = random instanceof SecureRandom ? random : new SecureRandom();
    }

    /**
     * Turns a map of file id to TaggedData into a TreeMap of file id to raw bytes, ordered by id.
     * Entries with a null value are dropped, and a null map yields null. Keys must be Integers, or
     * the cast throws ClassCastException.
     */
    private Map convertToByteMap(Map dataGroups) {
        if (dataGroups == null) {
            return null;
        }
        final Map byteMap = new TreeMap();
        Set<Map.Entry> entries = dataGroups.entrySet();
        for (Map.Entry entry : entries) {
            Integer fileId = (Integer) entry.getKey();
            // Dereferences the key, so a null file id fails here with a NullPointerException.
            fileId.getClass();
            TaggedData taggedData = (TaggedData) entry.getValue();
            if (taggedData != null) {
                byteMap.put(fileId, taggedData.getData());
            }
        }
        return byteMap;
    }

    /**
     * Records each protocol's outcome in authResult. It returns without touching authResult when
     * the state is already fatal or when neither protocol is wanted. CA takes its challenge from
     * challengeSource, built from DG14 data, when one is given; otherwise it computes its own key
     * agreement and keeps the private key.
     */
    private void verifyChipAuthentication(ReadState state, LdsConfig document, Map dataGroups, Collection securityInfos, AuthenticationResult authResult, ChallengeSource challengeSource) {
        if (state.status.isFatal()) {
            return;
        }
        // Both protocols are off when AA is disabled and CA is disabled or skipped. The CA part
        // reduces to "not enabled or skipped".
        if (!document.isActiveAuthenticationEnabled() && (!document.isChipAuthenticationEnabled() || (document.isChipAuthenticationEnabled() && document.isChipAuthenticationSkipped()))) {
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_NO_AA_OR_EACCA);
            return;
        }

        // When AA is disabled, or not present on the chip, it is marked present but not checked
        // with reason PRESENCE_DETECTED.
        if (!document.isActiveAuthenticationEnabled() || !authResult.isActiveAuthenticationPresent()) {
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_AA_NOT_REQUESTED);
            authResult.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
        } else {
            DocumentNamespace activeAuthConfig = document.getDocumentType();
            ActiveAuthInfo activeAuthInfo = authenticationChecker.getAaConfig(activeAuthConfig, convertToByteMap(dataGroups), securityInfos, state.traceLog);
            if (activeAuthInfo == null) {
                state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_AA_NO_CONFIG);
                authResult.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNEXPECTED_EXCEPTION_FAILURE, null);
            } else if (document.skipActiveAuthenticationWithoutExtendedLength() && document.isChipAuthenticationEnabled() && authResult.isChipAuthenticationPresent()
                    && authenticationChecker.supportsExtendedLength(activeAuthInfo, state.traceLog)) {
                // Reached when the document asks for this skip, CA is enabled and present, and the
                // checker's supportsExtendedLength returns true. AA is then not executed and is
                // marked present but not checked.
                state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_AA_NO_EXTENDED_LENGTH);
                authResult.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
            } else {
                // A configured challenge wins; otherwise 8 bytes are drawn from the generator
                // chosen in the constructor.
                byte[] challenge = document.getActiveAuthenticationChallenge();
                if (challenge == null) {
                    challenge = new byte[8];
                    random.nextBytes(challenge);
                }
                verifyActiveAuthentication(state, activeAuthInfo, challenge, authResult);
            }
        }

        // Same disabled-or-skipped test as above; by this point AA has already been handled.
        if (!document.isChipAuthenticationEnabled() || (document.isChipAuthenticationEnabled() && document.isChipAuthenticationSkipped())) {
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_EACCA_NOT_REQUESTED);
            return;
        }

        if (!authResult.isChipAuthenticationPresent()) {
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_EACCA_NOT_PRESENT);
            return;
        }

        ChipAuthenticator chipAuthenticator = new ChipAuthenticator(state.reader, new EACCAAPDUSender(state.reader), state.reader.getSecureMessaging());

        ChipAuthChallenge challenge;
        // Stays null when the challenge comes from challengeSource; only local key agreement
        // supplies a private key.
        PrivateKey privateKey = null;

        if (challengeSource != null) {
            try {
                // allows the IOException handler below
                if (false) {
                    throw (IOException) null;
                }
                // Data group 14 is looked up under key 14; a missing entry passes null to the
                // challenge source.
                TaggedData taggedChallenge = (TaggedData) dataGroups.get(14);
                challenge = challengeSource.getCAChallenge(taggedChallenge == null ? null : taggedChallenge.getData());
            } catch (IOException e) {
                state.recordFailure(e, false);
                state.traceLog.logError(AccessControlErrorCode.VERIFICATION_EACCA_GET_CHALLENGE_FAILED, e);
                state.logger.log(Level.WARNING, e);
                authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNEXPECTED_EXCEPTION_FAILURE, null);
                return;
            } catch (Throwable t) {
                // Anything else, errors included, is wrapped for recordFailure and recorded with
                // reason UNKNOWN rather than UNEXPECTED_EXCEPTION_FAILURE.
                state.recordFailure(new Exception(t), false);
                state.traceLog.logError(AccessControlErrorCode.VERIFICATION_EACCA_GET_CHALLENGE_FAILED, t);
                state.logger.log(Level.WARNING, t);
                authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNKNOWN, null);
                return;
            }
        } else {
            try {
                // Uses the document's cipher and agreement preferences. A null AgreementResult
                // throws NullPointerException on the next line and is handled by the catch like
                // any other failure.
                ChipAuthenticator.AgreementResult localChallenge =
                        ChipAuthenticator.authenticateWithPreferences(
                                securityInfos,
                                document.getCipherPreference(),
                                document.getAgreementPreference());
                challenge = localChallenge.getChallenge();
                privateKey = localChallenge.getPrivateKey();
            } catch (Exception e) {
                state.recordFailure(e, false);
                state.traceLog.logError(AccessControlErrorCode.VERIFICATION_EACCA_GET_CHALLENGE_FAILED, e);
                state.logger.log(Level.WARNING, e);
                authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNKNOWN, null);
                return;
            }
        }

        // Without a challenge CA cannot run, so presence is recorded unchecked and no failure is
        // recorded.
        if (challenge == null) {
            authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_EACCA_NO_CHALLENGE);
            return;
        }

        try {
            state.traceLog.logText(AccessControlErrorCode.VERIFICATION_EACCA_WITH_OID, challenge.getOid());
            // Sends the terminal public key and then the prewrapped command. The raw response is
            // stored without being judged, so the status stays PRESENT_NOT_CHECKED.
            ResponseAPDU resp = chipAuthenticator.sendChipAuthChallenge(challenge);
            authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.UNKNOWN, new ChipAuthResult(challenge.getKeyId(), challenge.getPublicKey(), privateKey,
                    challenge.getOid(), resp));
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_EACCA_EXECUTED);
        } catch (Exception e) {
            state.recordFailure(e, false);
            state.traceLog.logError(AccessControlErrorCode.VERIFICATION_EACCA_FAILED, e);
            state.logger.log(Level.WARNING, e);
            // Key data is still kept on failure, with a null response.
            authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNKNOWN, new ChipAuthResult(challenge.getKeyId(), challenge.getPublicKey(), privateKey,
                    challenge.getOid(), null));
        }
    }

    /**
     * Sends the challenge with the public key and algorithms from activeAuthInfo and stores the
     * chip's raw response unjudged, as PRESENT_NOT_CHECKED. On any exception the stored result
     * keeps the challenge with a null response and is marked PRESENT_FAILED.
     */
    private void verifyActiveAuthentication(ReadState state, ActiveAuthInfo activeAuthInfo, byte[] challenge, AuthenticationResult authResult) {
        state.traceLog.logText(AccessControlErrorCode.VERIFICATION_AA_WITH_CHALLENGE, Hex.encode(challenge));
        try {
            byte[] response = state.reader.doActiveAuthentication(activeAuthInfo.getPublicKey(), activeAuthInfo.getDigestAlgorithm(), activeAuthInfo.getSignatureAlgorithm(), challenge).getResponse();
            ActiveAuthResult aaResult = new ActiveAuthResult(activeAuthInfo, challenge, response);
            authResult.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.UNKNOWN, aaResult);
            state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_AA_EXECUTED);
        } catch (Exception e) {
            state.traceLog.logError(AccessControlErrorCode.VERIFICATION_AA_FAILED, e);
            state.logger.log(Level.WARNING, e);
            ActiveAuthResult aaResult = new ActiveAuthResult(activeAuthInfo, challenge, null);
            authResult.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNEXPECTED_EXCEPTION_FAILURE, aaResult);
            state.recordFailure(e, false);
        }
    }

    @Override
    public void execute(ReadState state) {
        // Popped in the finally block, so the stack stays balanced even when verification throws.
        state.stack.push(new ReadStatsBuilder());

        state.traceLog.logFlag(ProcessLogMessage.VERIFICATION_START);
        state.listener.reset();

        try {
            verifyChipAuthentication(state, document, state.dataGroupCache, state.securityInfoTags, state.authResult, challengeSource);
            // Captured before state.authResult is replaced below.
            ActiveAuthResult effectiveAA = state.authResult.getActiveAuthResult();
            ChipAuthResult effectiveCA = state.authResult.getChipAuthResult();
            TaggedData documentData = state.sodFile;
            // The security object is the tag of the cached SOD entry and must be an SODFile; a
            // null entry passes null.
            state.authResult = new AuthenticationResult(reporter.readDocumentData(verificationConfig, resultBuilder,
                    convertToByteMap(state.dataGroupCache),
                    documentData == null ? null : (SODFile) documentData.getTag(),
                    effectiveAA, effectiveCA));
        } catch (Exception e) {
            state.recordFailure(e, false);
            // A status that is already FAILED_FATAL is kept and nothing more is logged. The
            // comparison is by constant, so the reason code plays no part.
            if (state.status != ReaderStatus.FAILED_FATAL) {
                state.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.UNKNOWN);
                state.traceLog.logError(AccessControlErrorCode.VERIFICATION_FAILED, e);
                state.logger.log(Level.WARNING, e);
            }
        } finally {
            // A FAILED_CAN_CONTINUE status left by either protocol is reset to READING with reason
            // FINE.
            if (state.status == ReaderStatus.FAILED_CAN_CONTINUE) {
                state.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
            }

            state.traceLog.logStatus(ReadingEndMessage.VERIFICATION_END, state.status);
            ReadResult result = ((ReadStatsBuilder) state.stack.pop())
                    .setReaderStatus(state.status)
                    .build();
            // If verification threw before the assignment above, the listener receives the status
            // of the result as it stood before this step.
            state.listener.performChipAuth(state.authResult.getStatus(), result);
        }
    }
}
