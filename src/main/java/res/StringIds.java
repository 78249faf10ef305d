package res;

// The screens' resource ids under the names the screen code reads, from the generated R.
public final class StringIds {
	public static final int alertDismissButton = res.R.string.alert_dismiss;
}
