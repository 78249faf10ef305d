package passport.access;

/**
 * Constants representing key events when reading data from a chip, each with its log message.
 *
 */
public enum ReadingEndMessage
{
	/**
	 * Each takes one %s, the status of the phase that ended.
	 */
	PRIMARY_ACCESS_CONTROL_END("End primary access control, status: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_END("End PACE for access control, status: %s"),
	PRIMARY_ACCESS_CONTROL_BAC_END("End BAC for access control, status: %s"),
	SECONDARY_ACCESS_CONTROL_END("End secondary access control, status: %s"),
	SEC_INFO_END("End reading security info, status: %s"),
	READ_COM_SOD_END("End reading COM and SOD, status: %s"),
	FEATURE_DETECTION_END("End feature detection, status: %s"),
	LDS_DG_END("End reading data group, status: %s"),
	VERIFICATION_END("End verification, status: %s"),
	DOCUMENT_END("End reading document, status: %s");

	private final String message;

	private ReadingEndMessage(String message)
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
