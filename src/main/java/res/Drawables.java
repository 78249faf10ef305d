package res;

// The launcher's drawables, from the generated R.
public final class Drawables {
	/**
	 * Mirrors R.drawable; renaming the resource breaks the build here.
	 */
	public static final int background_image = R.drawable.background_image;
}
