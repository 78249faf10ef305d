package result;

/**
 * The primary access control protocol a key is presented with.
 */
public enum AccessKeyType {
    /**
     * Declared first, so UNKNOWN has ordinal 0 and sorts lowest.
     */
    UNKNOWN,
    BAC,
    PACE
}
