package passport.access;

/**
 * Errors and notes of a read that carry one text argument (an exception's message chain or a
 * value), each with its log message.
 */
public enum AccessControlErrorCode
{
	/**
	 * Every message has exactly one %s for the one text argument, and more placeholders would need
	 * more arguments. Names start with the read step they belong to, e.g. PRIMARY_ACCESS_CONTROL
	 * or READ_SOD.
	 */
	FEATURE_DETECTION_AA_CANNOT_READ_DG("Determine AA config: cannot read data group: %s"),
	FEATURE_DETECTION_AA_EXTENDED_LENGTH_FAILED("Determine AA config: extended length check failed: %s"),
	FEATURE_DETECTION_AA_PUBLIC_KEY_UNSUPPORTED("Determine AA config: unsupported public key algorithm %s"),
	LDS_BUFFERING_FAILED("Buffering data group failed: %s"),
	LDS_INSPECTING_FAILED("Inspecting data group failed: %s"),
	LDS_READ_DG_FAILED("Reading data group failed: %s"),
	PRIMARY_ACCESS_CONTROL_BAC_FAILED_ACCESS_DENIED("BAC failed, access denied: %s"),
	PRIMARY_ACCESS_CONTROL_BAC_FAILED_UNEXPECTEDLY("BAC failed unexpectedly: %s"),
	PRIMARY_ACCESS_CONTROL_CANNOT_READ_COM_WITHOUT_BAC("Cannot read EF.COM without BAC: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_CAM_FAILED("PACE-CAM failed: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_CANNOT_PARSE_CARD_ACCESS_FILE("Cannot parse EF.CardAccess: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_CANNOT_READ_CARD_ACCESS_FILE("Cannot read EF.CardAccess: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_FAILED("PACE failed: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_FAILED_ACCESS_DENIED("PACE failed, access denied: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_FAILED_UNEXPECTEDLY("PACE failed unexpectedly: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_FALLBACK_TO_BAC_FAILED("Fallback from PACE to BAC failed: %s"),
	PRIMARY_ACCESS_CONTROL_PACE_SUPPORT_FAILED("Determining PACE support failed: %s"),
	PRIMARY_ACCESS_CONTROL_SELECTING_APPLET_FAILED("Selecting applet failed: %s"),
	READ_COM_CANNOT_INTERPRET("Cannot interpret EF.COM: %s"),
	READ_COM_FAILED("Reading EF.COM failed: %s"),
	READ_COM_SOD_DG_NUMBERS_NOT_EQUAL("Data groups in EF.COM and EF.SOD differ: %s"),
	READ_SOD_CANNOT_INTERPRET("Cannot interpret EF.SOD: %s"),
	READ_SOD_FAILED("Reading EF.SOD failed: %s"),
	SECONDARY_ACCESS_CONTROL_EACCA_FAILED("EAC-CA failed: %s"),
	SECONDARY_ACCESS_CONTROL_EACCA_NO_KEY("EAC-CA: no public key for key id %s"),
	SECONDARY_ACCESS_CONTROL_EACTA_EXCEPTION("EAC-TA exception: %s"),
	SECONDARY_ACCESS_CONTROL_EACTA_FAILED("EAC-TA failed: %s"),
	SEC_INFO_EACCA_HANDLE_DG14_FAILED("Handling EF.DG14 for EAC-CA failed: %s"),
	SEC_INFO_READ_DG14_FAILED("Reading EF.DG14 failed: %s"),
	UNEXPECTED_EXCEPTION("Unexpected exception: %s"),
	VERIFICATION_AA_FAILED("Active authentication failed: %s"),
	/**
	 * This and VERIFICATION_EACCA_WITH_OID are notes rather than failures; their argument is a
	 * value, not a message chain.
	 */
	VERIFICATION_AA_WITH_CHALLENGE("Active authentication with challenge %s"),
	VERIFICATION_EACCA_FAILED("Chip authentication failed: %s"),
	VERIFICATION_EACCA_GET_CHALLENGE_FAILED("Getting the chip authentication challenge failed: %s"),
	VERIFICATION_EACCA_WITH_OID("Chip authentication with OID %s"),
	VERIFICATION_FAILED("Verification failed: %s");

	private final String message;

	private AccessControlErrorCode(String message)
	{
		this.message = message;
	}

	public final String getMessage()
	{
		return message;
	}
}
