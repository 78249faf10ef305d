package app.res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class DrawableRes {
	public static final int ARROW_LEFT = res.R.drawable.idnow_arrow_left;
	public static final int ARROW_RIGHT = res.R.drawable.idnow_arrow_right;
	public static final int CANCEL_BUTTON_IMAGE = res.R.drawable.idnow_cancel;
	/**
	 * G is the id of the check-mark drawable, under the name the screen code reads.
	 */
	public static final int G = res.R.drawable.idnow_check_mark;
	public static final int buttonBackground = res.R.drawable.idnow_button_background;
}
