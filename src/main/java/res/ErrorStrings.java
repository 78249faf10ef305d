package res;

// The launcher's error messages, from the generated R.
public final class ErrorStrings {
	public static final int error_e100 = R.string.error_e100;
	public static final int error_e101 = R.string.error_e101;
	public static final int error_e102 = R.string.error_e102;
	public static final int error_e103 = R.string.error_e103;
	public static final int error_e110 = R.string.error_e110;
	public static final int error_e111 = R.string.error_e111;
	public static final int error_e130 = R.string.error_e130;
	public static final int error_e131 = R.string.error_e131;
	public static final int error_e140 = R.string.error_e140;
	public static final int error_e141 = R.string.error_e141;
	public static final int error_e142 = R.string.error_e142;
	public static final int error_e150 = R.string.error_e150;
	public static final int error_e151 = R.string.error_e151;
	public static final int error_e152 = R.string.error_e152;
	public static final int error_e153 = R.string.error_e153;
	public static final int error_e160 = R.string.error_e160;
	public static final int error_e161 = R.string.error_e161;
	public static final int error_e170 = R.string.error_e170;
	public static final int error_e171 = R.string.error_e171;
	public static final int error_e180 = R.string.error_e180;
	public static final int error_with_code = R.string.error_with_code;
}
