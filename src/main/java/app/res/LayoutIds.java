/*
 * Gives screen code layout ids in two unconnected groups: hex-named literal ints, and final names
 * bound to entries of res.R.layout. The literal fields are non-final statics, so their values can
 * be reassigned at runtime. The final names are fixed once the class initializes from res.R.
 * Neither group references the other. A literal field equals a named one only if res.R happens to
 * assign that same number, and nothing here checks this.
 */
package app.res;

// Fields are named after the resource id they hold.
public abstract class LayoutIds {
	/**
	 * Each literal field starts equal to the hex its name spells. For example, layout_7f0d0050 is
	 * 0x7f0d0050, or 2131558480 in decimal. The first stretch cycles through three runs, starting
	 * at 0x7f0d0050, 0x7f0d0030 and 0x7f0d006b. Declaration order is therefore not numeric order.
	 */
	public static int layout_7f0d0050 = 0x7f0d0050;
	public static int layout_7f0d0030 = 0x7f0d0030;
	public static int layout_7f0d006b = 0x7f0d006b;
	public static int layout_7f0d0051 = 0x7f0d0051;
	public static int layout_7f0d0031 = 0x7f0d0031;
	public static int layout_7f0d006c = 0x7f0d006c;
	public static int layout_7f0d0053 = 0x7f0d0053;
	public static int layout_7f0d0032 = 0x7f0d0032;
	public static int layout_7f0d006d = 0x7f0d006d;
	public static int layout_7f0d0054 = 0x7f0d0054;
	public static int layout_7f0d0033 = 0x7f0d0033;
	public static int layout_7f0d0072 = 0x7f0d0072;
	public static int layout_7f0d0055 = 0x7f0d0055;
	public static int layout_7f0d0034 = 0x7f0d0034;
	public static int layout_7f0d0073 = 0x7f0d0073;
	public static int layout_7f0d0056 = 0x7f0d0056;
	public static int layout_7f0d0035 = 0x7f0d0035;
	public static int layout_7f0d0074 = 0x7f0d0074;
	public static int layout_7f0d0057 = 0x7f0d0057;
	public static int layout_7f0d0036 = 0x7f0d0036;
	public static int layout_7f0d0076 = 0x7f0d0076;
	public static int layout_7f0d0058 = 0x7f0d0058;
	public static int layout_7f0d0037 = 0x7f0d0037;
	public static int layout_7f0d0077 = 0x7f0d0077;
	public static int layout_7f0d0059 = 0x7f0d0059;
	public static int layout_7f0d0038 = 0x7f0d0038;
	public static int layout_7f0d0078 = 0x7f0d0078;
	/**
	 * From here the third run stops and the list alternates two runs. 0x7f0d005a pairs with
	 * 0x7f0d0039, 0x7f0d005b with 0x7f0d003a, and so on, through 0x7f0d006a with 0x7f0d004f.
	 */
	public static int layout_7f0d005a = 0x7f0d005a;
	public static int layout_7f0d0039 = 0x7f0d0039;
	public static int layout_7f0d005b = 0x7f0d005b;
	public static int layout_7f0d003a = 0x7f0d003a;
	public static int layout_7f0d005c = 0x7f0d005c;
	public static int layout_7f0d003c = 0x7f0d003c;
	public static int layout_7f0d005d = 0x7f0d005d;
	public static int layout_7f0d003d = 0x7f0d003d;
	public static int layout_7f0d005e = 0x7f0d005e;
	public static int layout_7f0d003e = 0x7f0d003e;
	public static int layout_7f0d005f = 0x7f0d005f;
	public static int layout_7f0d003f = 0x7f0d003f;
	public static int layout_7f0d0060 = 0x7f0d0060;
	public static int layout_7f0d0042 = 0x7f0d0042;
	public static int layout_7f0d0061 = 0x7f0d0061;
	public static int layout_7f0d0043 = 0x7f0d0043;
	public static int layout_7f0d0062 = 0x7f0d0062;
	public static int layout_7f0d0045 = 0x7f0d0045;
	public static int layout_7f0d0063 = 0x7f0d0063;
	public static int layout_7f0d0048 = 0x7f0d0048;
	public static int layout_7f0d0064 = 0x7f0d0064;
	public static int layout_7f0d0049 = 0x7f0d0049;
	public static int layout_7f0d0065 = 0x7f0d0065;
	public static int layout_7f0d004a = 0x7f0d004a;
	public static int layout_7f0d0066 = 0x7f0d0066;
	public static int layout_7f0d004b = 0x7f0d004b;
	public static int layout_7f0d0067 = 0x7f0d0067;
	public static int layout_7f0d004c = 0x7f0d004c;
	public static int layout_7f0d0068 = 0x7f0d0068;
	public static int layout_7f0d004d = 0x7f0d004d;
	public static int layout_7f0d0069 = 0x7f0d0069;
	public static int layout_7f0d004e = 0x7f0d004e;
	public static int layout_7f0d006a = 0x7f0d006a;
	/**
	 * This is the last literal field. Across the list the values span 0x7f0d0030 at the low end to
	 * 0x7f0d0078 at the high end.
	 */
	public static int layout_7f0d004f = 0x7f0d004f;

	// Names the screen code reads, from the generated R (screens part).
	public static final int G = res.R.layout.fragment_facetec;
	/**
	 * K reads fragment_user_input_selection_list. That is a third layout beside
	 * item_user_input_selection and item_user_input_selection_field, and the three ids are
	 * distinct.
	 */
	public static final int K = res.R.layout.fragment_user_input_selection_list;
	public static final int N = res.R.layout.fragment_manual_selfie;
	public static final int P = res.R.layout.fragment_nfc;
	/**
	 * Declaring a field named R here does not affect the lines below. They write res.R in full,
	 * and res resolves to the package, so res.R names the type R in package res, not this field.
	 */
	public static final int R = res.R.layout.fragment_bank_transfer_start;
	public static final int abort_popup_fragment = res.R.layout.abort_popup_fragment;
	public static final int activityMain = res.R.layout.activity_idnow;
	public static final int activityQesTerms = res.R.layout.activity_qes_terms;
	/**
	 * Camel-case names often reorder the layout name: cameraDeniedDialog reads
	 * dialog_camera_denied and countryItem reads item_country. When tracing which screen uses a
	 * layout, search by the right-hand side.
	 */
	public static final int cameraDeniedDialog = res.R.layout.dialog_camera_denied;
	public static final int cancel_feedback_fragment = res.R.layout.cancel_feedback_fragment;
	public static final int cancel_reason_item = res.R.layout.cancel_reason_item;
	public static final int countryItem = res.R.layout.item_country;
	public static final int customToastPopup = res.R.layout.custom_toast_popup;
	public static final int documentTypeGroup = res.R.layout.item_document_type_group;
	public static final int documentTypeItem = res.R.layout.item_document_type;
	public static final int enterOtpFragment = res.R.layout.fragment_enter_otp;
	public static final int finishProcessFragment = res.R.layout.fragment_finish_process;
	/**
	 * The two spinner fields keep the exact res.R names. Renaming either one breaks every reader
	 * that refers to it by name, while the id it holds stays the same.
	 */
	public static final int flag_spinner_dropdown_item = res.R.layout.flag_spinner_dropdown_item;
	public static final int flag_spinner_item = res.R.layout.flag_spinner_item;
	public static final int fragmentCountryList = res.R.layout.fragment_country_list;
	public static final int fragmentDocumentType = res.R.layout.fragment_document_type;
	public static final int fragmentManualCaptureDocument = res.R.layout.fragment_manual_capture_document;
	public static final int fragmentUserFeedback = res.R.layout.fragment_user_feedback;
	public static final int fragmentUserFeedbackWithInstructionImage = res.R.layout.fragment_user_feedback_with_instruction_image;
	public static final int fragment_bellera_instructions = res.R.layout.fragment_bellera_instructions;
	public static final int fragment_consent = res.R.layout.fragment_consent;
	public static final int fragment_ident_aborted = res.R.layout.fragment_ident_aborted;
	public static final int fragment_manual_classification = res.R.layout.fragment_manual_classification;
	public static final int fragment_ocr_result = res.R.layout.fragment_ocr_result;
	public static final int fragment_pdf_webview = res.R.layout.fragment_pdf_webview;
	public static final int fragment_qes_confirm_phone = res.R.layout.fragment_qes_confirm_phone;
	public static final int fragment_qes_start_sign = res.R.layout.fragment_qes_start_sign;
	public static final int fragment_video_recording = res.R.layout.fragment_video_recording;
	public static final int fragment_user_feedback_with_preview_image = res.R.layout.fragment_user_feedback_with_preview_image;
	public static final int idnow_face_instruction_layout = res.R.layout.idnow_face_instruction_layout;
	public static final int idnow_lnid_layout_fragment = res.R.layout.idnow_lnid_layout_fragment;
	public static final int introFragment = res.R.layout.fragment_intro;
	public static final int introListItem = res.R.layout.item_intro;
	public static final int item_ocr_result = res.R.layout.item_ocr_result;
	/**
	 * Declaration order in this group carries no meaning: each field is read directly by name, and
	 * the fields share no state.
	 */
	public static final int activity_qes_name_confirming = res.R.layout.activity_qes_name_confirming;
	public static final int qesApprovalPhraseItem = res.R.layout.item_qes_approval_phrase;
	public static final int qesSignFragment = res.R.layout.fragment_qes_sign;
	public static final int ratingPopup = res.R.layout.dialog_rating_popup;
	public static final int item_user_input_selection = res.R.layout.item_user_input_selection;
	public static final int simpleAlert = res.R.layout.dialog_simple_alert;
	public static final int tensorflow_overlay = res.R.layout.tensorflow_overlay;
	public static final int unifiedQuit = res.R.layout.fragment_unified_quit;
	public static final int userInputEditItem = res.R.layout.item_user_input_edit;
	public static final int userInputFragment = res.R.layout.fragment_user_input;
	/**
	 * userInputSelectionItem reads item_user_input_selection_field, while the field
	 * item_user_input_selection reads the layout without that suffix. Swapping the two would bind
	 * a list row to the wrong layout.
	 */
	public static final int userInputSelectionItem = res.R.layout.item_user_input_selection_field;
}
