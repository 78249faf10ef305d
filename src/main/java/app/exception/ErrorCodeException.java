package app.exception;

import gb.p_2;

/**
 * Exception carrying an integer error code alongside a message that is checked for emptiness in
 * both constructors.
 */
public class ErrorCodeException extends Exception {

    private final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(gb.p_2.f(message, "Provided message must not be empty."));

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorCodeException(String message, int errorCode, Throwable cause) {
        super(gb.p_2.f(message, "Provided message must not be empty."), cause);

        this.errorCode = errorCode;
    }
}
