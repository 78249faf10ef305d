package app.res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class DimenIds {
	/**
	 * Ids of dimension resources; the values are set in the resource files.
	 */
	public static final int toastVerticalOffset = res.R.dimen.toast_vertical_offset;
	public static final int widthCorrection = res.R.dimen.width_correction;
}
