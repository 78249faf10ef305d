/*
 * Runs the secondary access control step of a document read: Chip Authentication (EAC-CA), then
 * Terminal Authentication (EAC-TA) for ICAO travel documents. execute is the entry point. It calls
 * tryEacca, which walks the chip authentication infos in preference order through runEaccaWithKey,
 * then passes the EAC-CA result to runEacta and attemptEactaWithCerts. All methods share the
 * ReadState: they read its reader, security infos and status, and write to its authResult and
 * chipAuthStatus reports and its trace log. A fatal session status makes both protocol attempts
 * return without any card exchange.
 */
package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import passport.access.AccessControlErrorCode;
import passport.access.AccessControlReport;
import passport.access.ActiveAuthChecker;
import passport.access.AuthenticationResult;
import passport.access.KeyMaterial;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;
import org.jmrtd.BACKeySpec;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;
import result.DocumentNamespace;
import result.AuthenticationStatus;
import result.ChipAuthResult;
import result.PresentationResult;

class SecondaryAccessControlRunner implements ReadStep {
    private final DocumentNamespace documentType;
    private final LdsConfig readerSettings;
    /**
     * Access key of the session; when BAC was used it is cast to BACKeySpec to get the document
     * number for EAC-TA, so it must be of that type then.
     */
    private final AccessKeySpec accessKeySpec;
    /**
     * Terminal key material sources searched by CertChainBuilder for each CA principal; execute
     * skips TA when this is null or empty.
     */
    private final List secondaryInfos;
    private final ActiveAuthChecker accessControlReporter;

    SecondaryAccessControlRunner(DocumentNamespace documentType, LdsConfig readerSettings, AccessKeySpec accessKeySpec, List secondaryInfos, ActiveAuthChecker accessControlReporter) {
        this.documentType = documentType;
        this.readerSettings = readerSettings;
        this.accessKeySpec = accessKeySpec;
        this.secondaryInfos = secondaryInfos;
        this.accessControlReporter = accessControlReporter;
    }

    /**
     * Returns the first successful EAC-CA result, or null when the session is already fatal, when
     * security is null (logged as a flag), or when every candidate fails or is skipped.
     */
    private EACCAResult tryEacca(ReadState session, LdsConfig config, Collection security, AuthenticationResult authResult) {
        if (session.status.isFatal()) {
            return null;
        }

        if (security == null) {
            session.traceLog.logFlag(ProcessLogMessage.SECONDARY_ACCESS_CONTROL_EACCA_NO_SEC_INFO);
            return null;
        }

        EACCAResult eaccaResult = null;
        
        // Candidates are ordered using the configured cipher and key agreement preferences, so the
        // loop below tries the preferred ones first.
        List<ChipAuthenticationInfo> infos = (List<ChipAuthenticationInfo>) ChipAuthInfoUtil.sortByPreference(ChipAuthInfoUtil.getChipAuthenticationInfos(security), config.getCipherPreference(), config.getAgreementPreference());

        for (ChipAuthenticationInfo info : infos) {
        	// An info is attempted only when ChipAuthenticator.authenticate on the whole security
        	// collection returns non-null; otherwise eaccaResult keeps its value and the loop
        	// moves on.
        	if (ChipAuthenticator.authenticate(security) != null) {
        		eaccaResult = runEaccaWithKey(session, info, security, authResult);
        	}

            // Stops at the first info that yields a result, so later infos are never tried.
            if (eaccaResult != null) {
            	break;
            }
        }

        return eaccaResult;
    }

    /**
     * Runs EAC-CA for one info: the key id links it to its ChipAuthenticationPublicKeyInfo, whose
     * parameter OID and public key are sent with the info's algorithm OID. Returns null, after
     * marking chip authentication as failed on authResult, when no public key matches or the card
     * exchange throws.
     */
    private EACCAResult runEaccaWithKey(ReadState session, ChipAuthenticationInfo info, Collection security, AuthenticationResult authResult) {
    	BigInteger keyId = info.getKeyId();
        ChipAuthenticationPublicKeyInfo pubKeyInfo = ChipAuthInfoUtil.findPublicKeyInfo(keyId, security);

        if (pubKeyInfo == null) {
            // A null key id is logged as the text <null>, so the message is written in both cases.
            session.traceLog.logText(AccessControlErrorCode.SECONDARY_ACCESS_CONTROL_EACCA_NO_KEY, keyId == null ? "<null>" : keyId.toString());
            authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNEXPECTED_EXCEPTION_FAILURE, null);
            return null;
        }

        String algOid = info.getObjectIdentifier();
        String paramOid = pubKeyInfo.getObjectIdentifier();
        PublicKey key = pubKeyInfo.getSubjectPublicKey();

        try {
        	return session.reader.doEACCA(keyId, algOid, paramOid, key);
        } catch (Exception e) {
            session.traceLog.logError(AccessControlErrorCode.SECONDARY_ACCESS_CONTROL_EACCA_FAILED, e);
            // The failure is recorded on the session and logged, and returning null lets tryEacca
            // go on to the next info.
            session.recordFailure(e, false);
            session.logger.log(Level.WARNING, e);
            authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNKNOWN, null);
            return null;
        }
    }

    /**
     * Passes the constructor's secondaryInfos as the terminal key sources; authResult here is the
     * session's chipAuthStatus report, which holds the BAC and PACE flags and receives the TA
     * outcome.
     */
    private void runEacta(ReadState session, AccessKeySpec accessKeySpec, EACCAResult eaccaResult, Collection security, AccessControlReport authResult) {
        attemptEactaWithCerts(session, eaccaResult, security, accessKeySpec, secondaryInfos, authResult);
    }

    /**
     * Tries EAC-TA with each CA principal named by the card's CVCA file until one has matching
     * terminal key material and the session used BAC or PACE. A status is written only on success;
     * missing keys, neither BAC nor PACE, or an exception leave the secondary access status as it
     * was.
     */
    private void attemptEactaWithCerts(ReadState session, EACCAResult eaccaResult, Collection security, AccessKeySpec accessKeySpec, List terminals, AccessControlReport authResult) {
        if (session.status.isFatal()) {
            return;
        }

        CVCAFile certs;
        try {
            TaggedData cvcaFileData = DocumentReader.readCvcaFile(session.reader, security);
            if (cvcaFileData != null) {
                certs = (CVCAFile) cvcaFileData.getTag();
            } else {
                certs = null;
            }
        } catch (Exception e) {
            // A failed CVCA read is logged but does not stop the step: certs becomes null and the
            // fallback principal below is used.
            session.traceLog.logError(AccessControlErrorCode.SECONDARY_ACCESS_CONTROL_EACTA_FAILED, e);
            session.logger.log(Level.WARNING, e);
            certs = null;
        }

        try {
            List<CVCPrincipal> availableCerts = new ArrayList<>();
            if (certs != null) {
                // At most two principals are tried: the primary CA reference first, then the
                // alternate one.
                CVCPrincipal cvca = certs.getCAReference();
                if (cvca != null) {
                    availableCerts.add(cvca);
                }

                CVCPrincipal dv = certs.getAltCAReference();
                if (dv != null) {
                    availableCerts.add(dv);
                }
            }

            // With no CVCA file, or no references in it, a fixed default principal is tried so key
            // lookup still runs once.
            if (availableCerts.isEmpty()) {
            	session.traceLog.logFlag(ProcessLogMessage.SECONDARY_ACCESS_CONTROL_EACTA_NO_CVCA);
                availableCerts.add(new CVCPrincipal("UTTEST00001"));
            }

            for (CVCPrincipal cvca : availableCerts) {
                KeyMaterial keyMaterial = CertChainBuilder.findKeyMaterial(cvca, terminals);
                // Principals with no matching key material in terminals are skipped.
                if (keyMaterial == null) {
                    continue;
                }

                PrivateKey taPrivateKey = keyMaterial.getPrivateKey();
                Certificate[] chain = keyMaterial.getCertificateChain();
                // The key material's chain is copied in order into the list that doEACTA takes.
                List taCertChain = new ArrayList<>(chain.length);
                // one empty entry per certificate of the chain
                for (Certificate certificate : chain) {
                    taCertChain.add(certificate);
                }

                // BAC is checked before PACE, and the BAC document number is passed in place of a
                // PACE result. Each branch returns after the first successful doEACTA, so the
                // remaining principals are not tried.
                if (authResult.isBacUsed()) {
                    String documentNumber = ((BACKeySpec) accessKeySpec).getDocumentNumber();
                    EACTAResult activeAuth = session.reader.doEACTA(cvca, taCertChain, taPrivateKey, null, eaccaResult, documentNumber);
                    authResult.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED, PresentationResult.SuccessLevel.SUCCEEDED, activeAuth);
                    return;
                }

                if (authResult.isPaceUsed()) {
                    PACEResult paceResult = authResult.getPaceResult();
                    EACTAResult activeAuth = session.reader.doEACTA(cvca, taCertChain, taPrivateKey, null, eaccaResult, paceResult);
                    authResult.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED, PresentationResult.SuccessLevel.SUCCEEDED, activeAuth);
                    return;
                }
            }
        } catch (Exception e) {
            // An exception from doEACTA ends the loop; the remaining principals are not tried and
            // no status is set.
            session.traceLog.logError(AccessControlErrorCode.SECONDARY_ACCESS_CONTROL_EACTA_EXCEPTION, e);
            session.logger.log(Level.WARNING, e);
        }
    }

    /**
     * Reports chip authentication presence through accessControlReporter first. Runs EAC-CA only
     * when both EAC and chip authentication are enabled, and EAC-TA only under the conditions
     * below. The end-of-step status is logged whatever the outcome.
     */
    @Override
    public void execute(ReadState session) {
        session.traceLog.logFlag(ProcessLogMessage.SECONDARY_ACCESS_CONTROL_START);
        accessControlReporter.checkChipAuth(documentType, session.comDgNumbers, session.securityInfoTags, session.chipAuthStatus);
        
        EACCAResult eacca = null;

        if (readerSettings.isEacEnabled() && readerSettings.isChipAuthenticationEnabled()) {
        	eacca = tryEacca(session, readerSettings, session.securityInfoTags, session.authResult);

            // This is set after tryEacca returns, so it replaces any failure reason already set
            // inside runEaccaWithKey.
            if (eacca == null) {
                session.authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_FAILED, AuthenticationStatus.FailureReason2.UNEXPECTED_EXCEPTION_FAILURE, null);
            } else {
                // A success keeps the key id and the PCD public and private keys from the EAC-CA
                // result; the status is left as not checked.
                ChipAuthResult sideResult = new ChipAuthResult(eacca.getKeyId(), eacca.getPCDPublicKey(), eacca.getPCDPrivateKey(), null, null);
                session.authResult.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED, AuthenticationStatus.FailureReason2.UNKNOWN, sideResult);
            }
        }

        // TA runs only for ICAO_MRTD documents when chip auth is requested in chipAuthStatus,
        // secondaryInfos is non-empty and TA is enabled; eacca may still be null here if EAC-CA
        // was disabled or failed.
        if (DocumentNamespace.ICAO_MRTD.equals(documentType) && session.chipAuthStatus.isRequested() && secondaryInfos != null && !secondaryInfos.isEmpty() && readerSettings.isTerminalAuthenticationEnabled()) {
            runEacta(session, accessKeySpec, eacca, session.securityInfoTags, session.chipAuthStatus);

            // The entries of securityInfoList are added to the session's data group numbers only
            // after TA succeeds.
            if (PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED.equals(session.chipAuthStatus.getSecondaryAccessStatus())) {
                session.dataGroupNumbers.addAll(session.securityInfoList);
            }
        }

        session.traceLog.logStatus(ReadingEndMessage.SECONDARY_ACCESS_CONTROL_END, session.status);
    }
}
