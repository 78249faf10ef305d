/*
 * Checked exception that carries an integer error code with its message. Both constructors pass
 * the message through Preconditions.checkNotEmpty before handing it to Exception, so a null or
 * empty message is rejected.
 */
package app.exception;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorCodeException extends Exception {

    private final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorCodeException(String message, int errorCode, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);

        this.errorCode = errorCode;
    }
}
