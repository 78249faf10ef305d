package res;

// The launcher's raw Lottie animations, from the generated R.
public final class RawAnimations {
	public static final int loading_animation = R.raw.loading_animation;
	public static final int hint_animation = R.raw.hint_animation;
}
