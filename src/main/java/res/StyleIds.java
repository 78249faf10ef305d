package res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class StyleIds {
	/**
	 * The Java name differs from the style's own name in R.
	 */
	public static final int popupAnimation = res.R.style.IDnowPopupAnimation;
}
