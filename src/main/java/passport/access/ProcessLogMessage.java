/*
 * Names the progress and decision events of a document read, each paired with a fixed log text
 * that getMessage returns. The constants run through the stages: the whole document, primary
 * access control with PACE and BAC, secondary access control, COM/SOD and security-info reading,
 * verification, and feature detection. Unlike the other message enums in this package, none of
 * these texts holds a format placeholder, which fits their use through traceLog.logFlag in
 * ActiveAuthChecker.
 */
package passport.access;

/**
 * Constants representing key events when reading data from a chip, each with its log message.
 *
 */
public enum ProcessLogMessage
{
	CANCELED_BY_USER("Canceled by user"),
	DOCUMENT_START("Start reading document"),
	PRIMARY_ACCESS_CONTROL_START("Start primary access control"),
	PRIMARY_ACCESS_CONTROL_PACE_START("Start PACE for access control"),
	PRIMARY_ACCESS_CONTROL_PACE_NO_INFO("PACE: no preferred pace info"),
	PRIMARY_ACCESS_CONTROL_NOT_SELECTING_APPLET("Not selecting applet, interrupted"),
	PRIMARY_ACCESS_CONTROL_BAC_START("Start BAC for access control"),
	PRIMARY_ACCESS_CONTROL_BAC_NOT_SUPPORTED("BAC not supported"),
	SECONDARY_ACCESS_CONTROL_START("Start secondary access control"),
	SECONDARY_ACCESS_CONTROL_EACCA_NO_SEC_INFO("Not executing Chip Authentication, unable to get security infos"),
	SECONDARY_ACCESS_CONTROL_EACTA_NO_CVCA("Performing EAC-TA without having seen EF.CVCA"),
	READ_COM_SOD_START("Start reading COM and SOD"),
	SEC_INFO_START("Start reading security info"),
	SEC_INFO_NOT_READING_DG14("Security info: not reading DG14"),
	SEC_INFO_READING_DG14("Security info: reading DG14"),
	VERIFICATION_START("Start verification"),
	/**
	 * Each skip reason for AA and EAC-CA has its own constant, so a log shows which condition
	 * stopped the step.
	 */
	VERIFICATION_NO_AA_OR_EACCA("Not executing AA or EAC-CA"),
	VERIFICATION_AA_NOT_REQUESTED("Not executing AA, not requested"),
	VERIFICATION_AA_NO_CONFIG("Not executing AA, could not determine AA configuration"),
	VERIFICATION_AA_NO_EXTENDED_LENGTH("Not executing AA, requires extended length"),
	VERIFICATION_AA_EXECUTED("Executed AA"),
	VERIFICATION_EACCA_NOT_REQUESTED("Not executing EAC-CA, not requested"),
	VERIFICATION_EACCA_NOT_PRESENT("Not executing EAC-CA, not present"),
	VERIFICATION_EACCA_NO_CHALLENGE("Not executing EAC-CA, challenge is null"),
	VERIFICATION_EACCA_EXECUTED("Executed EAC-CA"),
	/**
	 * Every FEATURE_DETECTION constant after this one is flagged by ActiveAuthChecker while it
	 * decides AA and EAC-CA presence or builds the AA config.
	 */
	FEATURE_DETECTION_START("Start feature detection"),
	FEATURE_DETECTION_AA_PUBLIC_KEY_IS_NULL("Determine AA config: public key is null"),
	FEATURE_DETECTION_AA_DG_PRESENT("AA datagroup is present"),
	FEATURE_DETECTION_AA_DG_NOT_PRESENT("AA datagroup is not present"),
	FEATURE_DETECTION_EACCA_DG_NOT_PRESENT("EAC-CA datagroup is not present"),
	FEATURE_DETECTION_EACCA_DG_NOT_READ("EAC-CA datagroup is not read"),
	FEATURE_DETECTION_EACCA_NOT_PRESENT("EAC-CA not supported: no public key info"),
	FEATURE_DETECTION_EACCA_PRESENT("EAC-CA: presence detected");

	/**
	 * Set once per constant at construction and never changed.
	 */
	private final String message;

	private ProcessLogMessage(String message)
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
