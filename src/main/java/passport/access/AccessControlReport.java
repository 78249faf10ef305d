package passport.access;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import result.PresentationResult;
import result.PresentationResult.PresentationOutcome;
import result.PresentationResult.SuccessLevel;

/**
 * The access control of one read as the steps record it: PACE and BAC (primary) and EAC Terminal
 * Authentication (secondary).
 */
public class AccessControlReport {
    private AccessKeySpec keySpec;
    /**
     * Every outcome and level starts as UNKNOWN until its step records one.
     */
    private PresentationOutcome paceOutcome = PresentationOutcome.UNKNOWN;
    private SuccessLevel paceLevel = SuccessLevel.UNKNOWN;
    private AccessKeySpec paceKeySpec;
    private PACEInfo paceInfo;
    private PACEResult paceResult;
    private PresentationOutcome bacOutcome = PresentationOutcome.UNKNOWN;
    private SuccessLevel bacLevel = SuccessLevel.UNKNOWN;
    private AccessKeySpec bacKeySpec;
    private BACResult bacResult;
    private PresentationOutcome eactaOutcome = PresentationOutcome.UNKNOWN;
    private SuccessLevel eactaLevel = SuccessLevel.UNKNOWN;
    private EACTAResult eactaResult;

    public void setKeySpec(AccessKeySpec keySpec) {
        this.keySpec = keySpec;
    }

    public void recordPace(PresentationOutcome outcome, SuccessLevel level, AccessKeySpec keySpec, PACEInfo info, PACEResult result) {
        // A later record replaces outcome, level, key and result, even with nulls; only the info
        // survives.
        this.paceOutcome = outcome;
        this.paceLevel = level;
        this.paceKeySpec = keySpec;
        // A later record without an info keeps the one found on the chip.
        if (info != null) {
            this.paceInfo = info;
        }
        this.paceResult = result;
    }

    public void recordBac(PresentationOutcome outcome, SuccessLevel level, AccessKeySpec keySpec, BACResult result) {
        this.bacOutcome = outcome;
        this.bacLevel = level;
        this.bacKeySpec = keySpec;
        this.bacResult = result;
    }

    public void setSecondaryAccessStatus(PresentationOutcome outcome, SuccessLevel level, EACTAResult result) {
        this.eactaOutcome = outcome;
        this.eactaLevel = level;
        this.eactaResult = result;
    }

    public PresentationOutcome getSecondaryAccessStatus() {
        return eactaOutcome;
    }

    /** True when the chip offers EAC Terminal Authentication. */
    public boolean isRequested() {
        // Unlike isPaceUsed, this asks isPresent of the outcome instead of comparing it with
        // PRESENT_SUCCEEDED.
        return eactaOutcome.isPresent();
    }

    public PresentationOutcome getPaceOutcome() {
        return paceOutcome;
    }

    public PresentationOutcome getBacOutcome() {
        return bacOutcome;
    }

    /** True when the chip offers PACE. */
    public boolean isPaceAllowed() {
        // Also uses isPresent, not PRESENT_SUCCEEDED, so this can differ from isPaceUsed.
        return paceOutcome.isPresent();
    }

    public boolean isPaceUsed() {
        return paceOutcome == PresentationOutcome.PRESENT_SUCCEEDED;
    }

    public boolean isBacUsed() {
        return bacOutcome == PresentationOutcome.PRESENT_SUCCEEDED;
    }

    /** True when primary access control has succeeded. */
    public boolean isComplete() {
        // Only a PRESENT_SUCCEEDED outcome of PACE or BAC counts; a recorded failure of both
        // leaves this false.
        return isPaceUsed() || isBacUsed();
    }

    public PACEResult getPaceResult() {
        return paceResult;
    }

    public PresentationResult getResult() {
        // A step that recorded no key spec reports the general one from setKeySpec instead.
        return new PresentationResult(paceOutcome, paceLevel, paceKeySpec == null ? keySpec : paceKeySpec, paceInfo, paceResult,
                bacOutcome, bacLevel, bacKeySpec == null ? keySpec : bacKeySpec, bacResult,
                eactaOutcome, eactaLevel, eactaResult);
    }
}
