package app.res;

// Fields are named after the resource id they hold.
public abstract class LayoutIds {
	/**
	 * Unlike ViewIds, these values are written in hex and match the field name exactly. Both
	 * classes hold plain ints, so a layout id and a view id can be swapped by mistake without a
	 * compile error.
	 */
	public static int layout_7f0d0050 = 0x7f0d0050;
	public static int layout_7f0d0030 = 0x7f0d0030;
	public static int layout_7f0d006b = 0x7f0d006b;
	public static int layout_7f0d0051 = 0x7f0d0051;
	public static int layout_7f0d0031 = 0x7f0d0031;
	public static int layout_7f0d006c = 0x7f0d006c;
	public static int layout_7f0d0053 = 0x7f0d0053;
	public static int layout_7f0d0032 = 0x7f0d0032;
	public static int layout_7f0d006d = 0x7f0d006d;
	public static int layout_7f0d0054 = 0x7f0d0054;
	public static int layout_7f0d0033 = 0x7f0d0033;
	public static int layout_7f0d0072 = 0x7f0d0072;
	public static int layout_7f0d0055 = 0x7f0d0055;
	public static int layout_7f0d0034 = 0x7f0d0034;
	public static int layout_7f0d0073 = 0x7f0d0073;
	public static int layout_7f0d0056 = 0x7f0d0056;
	public static int layout_7f0d0035 = 0x7f0d0035;
	public static int layout_7f0d0074 = 0x7f0d0074;
	public static int layout_7f0d0057 = 0x7f0d0057;
	public static int layout_7f0d0036 = 0x7f0d0036;
	public static int layout_7f0d0076 = 0x7f0d0076;
	public static int layout_7f0d0058 = 0x7f0d0058;
	public static int layout_7f0d0037 = 0x7f0d0037;
	public static int layout_7f0d0077 = 0x7f0d0077;
	public static int layout_7f0d0059 = 0x7f0d0059;
	public static int layout_7f0d0038 = 0x7f0d0038;
	public static int layout_7f0d0078 = 0x7f0d0078;
	public static int layout_7f0d005a = 0x7f0d005a;
	public static int layout_7f0d0039 = 0x7f0d0039;
	/**
	 * The list skips some numbers, such as 0x7f0d003b, 0x7f0d0040, 0x7f0d0041, 0x7f0d0044 and
	 * 0x7f0d0046. Do not assume that every id in the 0x7f0d0030 to 0x7f0d0078 range has a field.
	 */
	public static int layout_7f0d005b = 0x7f0d005b;
	public static int layout_7f0d003a = 0x7f0d003a;
	public static int layout_7f0d005c = 0x7f0d005c;
	public static int layout_7f0d003c = 0x7f0d003c;
	public static int layout_7f0d005d = 0x7f0d005d;
	public static int layout_7f0d003d = 0x7f0d003d;
	public static int layout_7f0d005e = 0x7f0d005e;
	public static int layout_7f0d003e = 0x7f0d003e;
	public static int layout_7f0d005f = 0x7f0d005f;
	public static int layout_7f0d003f = 0x7f0d003f;
	public static int layout_7f0d0060 = 0x7f0d0060;
	public static int layout_7f0d0042 = 0x7f0d0042;
	public static int layout_7f0d0061 = 0x7f0d0061;
	public static int layout_7f0d0043 = 0x7f0d0043;
	public static int layout_7f0d0062 = 0x7f0d0062;
	public static int layout_7f0d0045 = 0x7f0d0045;
	public static int layout_7f0d0063 = 0x7f0d0063;
	public static int layout_7f0d0048 = 0x7f0d0048;
	public static int layout_7f0d0064 = 0x7f0d0064;
	public static int layout_7f0d0049 = 0x7f0d0049;
	public static int layout_7f0d0065 = 0x7f0d0065;
	public static int layout_7f0d004a = 0x7f0d004a;
	public static int layout_7f0d0066 = 0x7f0d0066;
	public static int layout_7f0d004b = 0x7f0d004b;
	public static int layout_7f0d0067 = 0x7f0d0067;
	public static int layout_7f0d004c = 0x7f0d004c;
	public static int layout_7f0d0068 = 0x7f0d0068;
	public static int layout_7f0d004d = 0x7f0d004d;
	public static int layout_7f0d0069 = 0x7f0d0069;
	public static int layout_7f0d004e = 0x7f0d004e;
	public static int layout_7f0d006a = 0x7f0d006a;
	public static int layout_7f0d004f = 0x7f0d004f;
}
