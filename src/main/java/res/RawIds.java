package res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class RawIds {
	public static final int animationAttention = res.R.raw.animation_attention;
	public static final int animationCheckbox = res.R.raw.animation_checkbox;
	public static final int animationCheckmark = res.R.raw.animation_checkmark;
	public static final int animationClose = res.R.raw.animation_close;
	public static final int animationError = res.R.raw.static_error;
	public static final int animationLoading = res.R.raw.animation_loading;
	public static final int animation_close = res.R.raw.animation_close;
	public static final int animation_video_recording = res.R.raw.animation_video_recording;
	public static final int arrowCollapsed = res.R.raw.animation_arrow_collapsed;
	public static final int arrowExpanded = res.R.raw.animation_arrow_expanded;
	public static final int blink = res.R.raw.animation_blink;
	public static final int check_mark = res.R.raw.animation_checkmark;
	public static final int checkmark = res.R.raw.animation_checkmark;
	public static final int documentDefault = res.R.raw.animation_document_default;
	public static final int driverLicense = res.R.raw.animation_driver_license;
	public static final int ic_close = res.R.raw.animation_close;
	public static final int ic_flashlight = res.R.raw.animation_flashlight;
	public static final int ic_id_back = res.R.raw.animation_id_back;
	public static final int ic_id_front = res.R.raw.animation_id_front;
	public static final int ic_passport_signature = res.R.raw.animation_passport_signature;
	public static final int ic_security = res.R.raw.animation_security_features;
	public static final int loading = res.R.raw.animation_loading;
	public static final int animation_nfc = res.R.raw.animation_nfc;
	public static final int paper_airplane_gif = res.R.raw.animation_paper_airplane;
	public static final int paper_document_back = res.R.raw.animation_paper_document_back;
	public static final int passport = res.R.raw.animation_passport;
	public static final int residencePermit = res.R.raw.animation_residence_permit;
}
