package passport.access;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.HashMatchResult;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.AuthenticationStatus.FailureReason2;
import result.AuthenticationStatus.PresenceStatus;
import result.ChipAuthResult;

/**
 * The verification outcome as the read steps and the verifier tasks build it. The verifier tasks
 * run in parallel, so every access is synchronized; getStatus hands out a copy.
 */
public class AuthenticationResult {
    private final AuthenticationStatus status;

    public AuthenticationResult() {
        this.status = new AuthenticationStatus();
    }

    public AuthenticationResult(AuthenticationStatus status) {
        // Null starts from an empty status; otherwise the given status goes through the copy
        // constructor that getStatus also uses.
        this.status = status == null ? new AuthenticationStatus() : new AuthenticationStatus(status);
    }

    /**
     * The hash, signature and certificate setters return this for chaining; the AA and CA setters
     * return nothing.
     */
    public synchronized AuthenticationResult setHashCheck(PresenceStatus presence, FailureReason2 reason, Map<Integer, HashMatchResult> results) {
        status.setHT(presence, reason, results);
        return this;
    }

    public synchronized AuthenticationResult setSignatureCheck(PresenceStatus presence, FailureReason2 reason) {
        status.setDS(presence, reason);
        return this;
    }

    public synchronized AuthenticationResult setCertificateCheck(PresenceStatus presence, FailureReason2 reason, List<Certificate> chain) {
        status.setCS(presence, reason, chain);
        return this;
    }

    public synchronized void setActiveAuthenticationResult(PresenceStatus presence, FailureReason2 reason, ActiveAuthResult result) {
        status.setAA(presence, reason, result);
    }

    public synchronized void setChipAuthenticationResult(PresenceStatus presence, FailureReason2 reason, ChipAuthResult result) {
        status.setEACCA(presence, reason, result);
    }

    /**
     * Every accessor shares one lock on this object, so a getter never sees half of a setter's
     * update.
     */
    public synchronized PresenceStatus getChipAuthenticationStatus() {
        return status.getEACCA();
    }

    public synchronized boolean isActiveAuthenticationPresent() {
        return status.isAAPresent();
    }

    public synchronized boolean isChipAuthenticationPresent() {
        return status.isEACCAPresent();
    }

    public synchronized ActiveAuthResult getActiveAuthResult() {
        return status.getAAResult();
    }

    public synchronized ChipAuthResult getChipAuthResult() {
        return status.getEACCAResult();
    }

    public synchronized AuthenticationStatus getStatus() {
        // Hands out a copy taken under the lock, so callers never see a status half updated by a
        // parallel task.
        return new AuthenticationStatus(status);
    }
}
