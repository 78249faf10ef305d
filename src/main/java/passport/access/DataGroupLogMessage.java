package passport.access;

/**
 * Constants representing key events when reading data from a chip, each with its log message.
 *
 */
public enum DataGroupLogMessage
{
	/**
	 * Format strings take arguments in the order their placeholders appear.
	 */
	LDS_DG_START("Start reading data group %d, length %d"),
	/**
	 * %x prints the status word in hexadecimal.
	 */
	APDU_RESPONSE("Received APDU: status %x, length %d");

	private final String message;

	private DataGroupLogMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Gets an associated message.
	 *
	 * @return the message
	 */
	public final String getMessage()
	{
		return message;
	}
}
