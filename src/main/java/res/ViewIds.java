/*
 * Mirrors nine view ids from the generated R class as public int constants, each keeping its R
 * field name.
 */
package res;

// The launcher's view ids, from the generated R.
public final class ViewIds {
	/**
	 * Values come straight from R.id, so renaming a view id in a layout means renaming the
	 * matching reference here too.
	 */
	public static final int code_input = R.id.code_input;
	public static final int submit_button = R.id.submit_button;
	public static final int root_layout = R.id.root_layout;
	public static final int loading_overlay = R.id.loading_overlay;
	public static final int loading_animation = R.id.loading_animation;
	public static final int background_animation = R.id.background_animation;
	public static final int content_layout = R.id.content_layout;
	public static final int hint_code = R.id.hint_code;
	public static final int hint_animation = R.id.hint_animation;
}
