package app.res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class RawIds {
	/**
	 * Ids of the raw resources holding the two animations.
	 */
	public static final int animation_checkbox = res.R.raw.animation_checkbox;
	public static final int animation_close_enabled = res.R.raw.animation_close_enabled;
}
