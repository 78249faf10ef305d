package ae.jalderio.idcard.toolkit;

import ae.jalderio.idcard.toolkit.internal.ErrorCode;

/**
 * <p>Generic exception class representing errors occurred during toolkit processing. 
 * Used as a checked exception for instract handling of errors such as connection
 *  loss, missing card reader etc.</p>
 * 
 */

public class ToolkitException extends Exception {

	private static final int UNDEFINED = -1;

	private static final long serialVersionUID = 1L;

	/**
	 * Exceptions built from a message or a cause alone keep UNSPECIFIED as their code.
	 */
	private int code = ErrorCode.UNSPECIFIED.getCode();
	private String stringData = null;
	private ExceptionType exceptionType = ExceptionType.TOOLKIT_ERROR;

	private int attemptsLeft;

	/**
	 * 
	 * @param message The message associated with the Exception
	 */
	public ToolkitException(String message) {
		super(message);
	} 

	/**
	 * 
	 * @param exception The exception causing the toolkit error
	 */
	public ToolkitException(Exception exception) {
		super(exception);
	}

	/**
	 * 
	 * @param message The message of this exception
	 * @param errorCode the error code that is returned as by {@link #getCode()} method  
	 */
	public ToolkitException(String message, ErrorCode errorCode) {
		super(message);
		code = errorCode.getCode();
	}

	/**
	 * An attemptsLeft of -1 means no PIN counter was reported. Any other value, including 0, marks
	 * the exception as CARD_PIN_ERROR and records the count.
	 */
	public ToolkitException(String message, int code ,int attemptsLeft, String xmlData ) {
		this(message);
		this.code = code;
		this.stringData = xmlData;
		if(attemptsLeft!=UNDEFINED) {
			this.attemptsLeft = attemptsLeft;
			this.exceptionType = ExceptionType.CARD_PIN_ERROR;
		}
	}
	
	/**
	 * 
	 * @param errorCode the generic error code that is returned as by {@link #getCode()} method
	 */
	public ToolkitException(ErrorCode errorCode) {
		this(errorCode.getMessage(), errorCode);
	}

	/**
	 * 
	 * @param message The message of this exception
	 * @param code Error code is returning by {@link #getCode()}
	 */
	public ToolkitException(String message, int code) {
		super(message);
		this.code = code;
	}

	/**
	 * 
	 * @return attempt counts due to incorrect PIN validation. 
	 */
	public int getAttemptsLeft() {
		return attemptsLeft;
	}
	
	/**
	 * 
	 * @return The error code associated wiht this exception
	 */
	public long getCode() {
		// Returns long although the code is stored as int, so the value is widened without any
		// change.
		return code;
	}

	/**
	 * 
	 * @return type of error such as 'cardpin error'  or 'toolkit error'. See {@link ExceptionType}
	 */
	public ExceptionType getExceptionType() {
		return exceptionType;
	}

	/**
	 * 
	 * @return XML format messages.  
	 */
	public String getXMLString() {
		return this.stringData;
	}

	public enum ExceptionType {
		TOOLKIT_ERROR, CARD_PIN_ERROR 
	}
}
