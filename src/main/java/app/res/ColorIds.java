package app.res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class ColorIds {
	/**
	 * Each constant is the id of the color resource of like name. The screen code reads these
	 * names, so renaming a constant breaks it. The colors themselves are set in the resource
	 * files.
	 */
	public static final int BACKGROUND = res.R.color.idnow_background;
	public static final int FEEDBACK_BACKGROUND = res.R.color.idnow_feedback_background;
	public static final int FEEDBACK_BACKGROUND_ALT = res.R.color.idnow_feedback_background_alt;
	public static final int FOREGROUND = res.R.color.idnow_foreground;
	public static final int FOREGROUND_LOW_LIGHT = res.R.color.idnow_foreground_low_light;
	public static final int UPLOAD_PROGRESS_TRACK = res.R.color.idnow_upload_progress_track;
	public static final int countryItemBackground = res.R.color.idnow_country_item_background;
	public static final int inputBackground = res.R.color.idnow_input_background;
	public static final int inputStroke = res.R.color.idnow_input_stroke;
	public static final int inputText = res.R.color.idnow_input_text;
	public static final int inputTitleDefault = res.R.color.idnow_input_title_default;
	public static final int loadingBackground = res.R.color.idnow_loading_background;
	public static final int mainTextColor = res.R.color.idnow_main_text_color;
	public static final int selectedText = res.R.color.idnow_selected_text;
	public static final int white = res.R.color.idnow_white;
}
