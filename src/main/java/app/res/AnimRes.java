package app.res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class AnimRes {
	public static final int enterAnimation = res.R.anim.fragment_enter;
	public static final int exitAnimation = res.R.anim.fragment_exit;
	public static final int itemAppear = res.R.anim.item_appear;
	public static final int slide_in_top = res.R.anim.slide_in_top;
	public static final int slide_out_bottom = res.R.anim.slide_out_bottom;
}
