package res;

// The launcher's layouts, from the generated R.
public final class Layouts {
	/**
	 * Mirrors R.layout; renaming the layout breaks the build here.
	 */
	public static final int activity_auto_ident = R.layout.activity_auto_ident;
}
