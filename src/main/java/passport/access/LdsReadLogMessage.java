package passport.access;

/**
 * Constants representing key events when reading data from a chip, each with its log message.
 *
 */
public enum LdsReadLogMessage
{
	LDS_START("Start reading data, total length %d"),
	LDS_DG_RETURN_PREVIOUSLY_READ("Returning previously read data of length %d"),
	LDS_DG_RETURN_FROM_RESUME_CACHE("Returning %d bytes from resume cache"),
	LDS_DG_SKIP_FROM_RESUME_CACHE("Skipping %d bytes from resume cache"),
	LDS_DG_READ_BYTES("Read %d bytes for data group"),
	LDS_DG_OPENED_INPUT_STREAM("Opened input stream for DG %d"),
	/**
	 * Takes the number of AA infos found, logged when it is more than one.
	 */
	FEATURE_DETECTION_AA_MULTIPLE_INFOS("Determine AA config: Found %d in EF.DG14, expected 1.");

	private final String message;

	private LdsReadLogMessage(String message)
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
