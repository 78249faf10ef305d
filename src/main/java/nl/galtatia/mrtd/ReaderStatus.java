/*
 * Lifecycle states of a read, each flagged fatal or not and carrying a reason code, plus helpers
 * that move a state to stopped or failed.
 */
package nl.galtatia.mrtd;

public enum ReaderStatus {
    INIT(false),
    READING(false),

    FAILED_CAN_CONTINUE(false),
    FAILED_FATAL(true),
    STOP_REQUESTED(true),
    ;

    private boolean fatal;
    private ReasonCode reasonCode;

    /**
     * The reason is stored on the shared enum constant, so every holder sees the latest value.
     */
    protected ReaderStatus withReasonCode(ReasonCode reason) {
        this.reasonCode = reason;
        return this;
    }

    public ReasonCode getReasonCode() {
        return reasonCode;
    }

    ReaderStatus(boolean fatal) {
        this.fatal = fatal;
        this.reasonCode = ReasonCode.UNKNOWN;
    }

    public boolean isFatal() {
        return fatal;
    }

    /**
     * INIT, FAILED_FATAL and STOP_REQUESTED are returned unchanged; READING and
     * FAILED_CAN_CONTINUE become STOP_REQUESTED with reason UNKNOWN.
     */
    public static ReaderStatus coerceToStopped(ReaderStatus current) {
        switch(current) {
            case INIT:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                return current;
            default:
                return STOP_REQUESTED.withReasonCode(ReasonCode.UNKNOWN);
        }
    }

    /**
     * INIT and READING become FAILED_CAN_CONTINUE; fatal, stopped and already failed states are
     * returned as they are.
     */
    public static ReaderStatus coerceToFailed(ReaderStatus current) {
        switch(current) {
            case INIT:
            case READING:
                return ReaderStatus.FAILED_CAN_CONTINUE.withReasonCode(ReasonCode.UNKNOWN);

            case FAILED_FATAL:
            case STOP_REQUESTED:
            case FAILED_CAN_CONTINUE:
                return current;
            default:
                return ReaderStatus.FAILED_CAN_CONTINUE.withReasonCode(ReasonCode.UNKNOWN);
        }
    }

    public enum ReasonCode {
        UNKNOWN,
        FINE,
        TAG_LOST,
        ACCESS_DENIED,
        COULD_NOT_SELECT_AID,
        COULD_NOT_READ_SOD,
    }
}
