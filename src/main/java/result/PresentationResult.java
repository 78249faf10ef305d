package result;

import java.io.Serializable;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Snapshot of the access control of one read: PACE, BAC (BAP for a driving licence) and EAC
 * Terminal Authentication, each with an outcome, a reason and what the protocol returned.
 */
public class PresentationResult implements Serializable {

    public enum PresentationOutcome {
        UNKNOWN,
        NOT_PRESENT,
        PRESENT_NOT_PERFORMED,
        PRESENT_FAILED,
        PRESENT_SUCCEEDED;

        public boolean isDetermined() {
            return this != UNKNOWN;
        }

        public boolean isPresent() {
            return this == PRESENT_NOT_PERFORMED || this == PRESENT_FAILED || this == PRESENT_SUCCEEDED;
        }
    }

    public enum SuccessLevel {
        UNKNOWN,
        SUCCEEDED,
        PRESENCE_DETECTED,
        NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        READ_ERROR_CONFIG_FAILURE,
        USING_ALTERNATIVE_CONTROL,
        INSUFFICIENT_CREDENTIALS
    }

    private final PresentationOutcome paceOutcome;
    private final SuccessLevel paceLevel;
    private final AccessKeySpec paceKeySpec;
    private final PACEInfo paceInfo;
    private final PACEResult paceResult;
    private final PresentationOutcome bacOutcome;
    private final SuccessLevel bacLevel;
    private final AccessKeySpec bacKeySpec;
    private final BACResult bacResult;
    private final PresentationOutcome eactaOutcome;
    private final SuccessLevel eactaLevel;
    private final EACTAResult eactaResult;

    public PresentationResult(PresentationOutcome paceOutcome, SuccessLevel paceLevel, AccessKeySpec paceKeySpec,
                              PACEInfo paceInfo, PACEResult paceResult,
                              PresentationOutcome bacOutcome, SuccessLevel bacLevel, AccessKeySpec bacKeySpec, BACResult bacResult,
                              PresentationOutcome eactaOutcome, SuccessLevel eactaLevel, EACTAResult eactaResult) {
        this.paceOutcome = paceOutcome;
        this.paceLevel = paceLevel;
        this.paceKeySpec = paceKeySpec;
        this.paceInfo = paceInfo;
        this.paceResult = paceResult;
        this.bacOutcome = bacOutcome;
        this.bacLevel = bacLevel;
        this.bacKeySpec = bacKeySpec;
        this.bacResult = bacResult;
        this.eactaOutcome = eactaOutcome;
        this.eactaLevel = eactaLevel;
        this.eactaResult = eactaResult;
    }

    /** The outcome of BAC (BAP), the access control every chip is asked for first. */
    public PresentationOutcome getOutcome() {
        return bacOutcome;
    }

    /** True when PACE was tried with the key and refused. */
    public boolean isBlocked() {
        return paceOutcome == PresentationOutcome.PRESENT_FAILED;
    }

    public boolean isBACPresent() {
        return bacOutcome.isPresent();
    }

    public boolean isPACEPresent() {
        return paceOutcome.isPresent();
    }

    public PresentationOutcome getPaceOutcome() {
        return paceOutcome;
    }

    public SuccessLevel getPaceLevel() {
        return paceLevel;
    }

    public AccessKeySpec getPaceKeySpec() {
        return paceKeySpec;
    }

    public PACEInfo getPaceInfo() {
        return paceInfo;
    }

    public PACEResult getPaceResult() {
        return paceResult;
    }

    public PresentationOutcome getBacOutcome() {
        return bacOutcome;
    }

    public SuccessLevel getBacLevel() {
        return bacLevel;
    }

    public AccessKeySpec getBacKeySpec() {
        return bacKeySpec;
    }

    public BACResult getBacResult() {
        return bacResult;
    }

    public PresentationOutcome getEactaOutcome() {
        return eactaOutcome;
    }

    public SuccessLevel getEactaLevel() {
        return eactaLevel;
    }

    public EACTAResult getEactaResult() {
        return eactaResult;
    }

    @Override
    public String toString() {
        return "PresentationResult [PACE=" + paceOutcome + "/" + paceLevel + ", BAC=" + bacOutcome + "/" + bacLevel
                + ", EACTA=" + eactaOutcome + "/" + eactaLevel + "]";
    }
}
