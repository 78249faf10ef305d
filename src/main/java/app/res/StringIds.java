package app.res;

// Fields are named after the resource id they hold.
public abstract class StringIds {
	/**
	 * These values are hex and match their names. Gaps such as 0x7f110009, 0x7f11000b and
	 * 0x7f110032 are absent on purpose, so code that iterates from the lowest id to the highest
	 * would reach numbers with no field.
	 */
	public static int string_7f110020 = 0x7f110020;
	public static int string_7f110001 = 0x7f110001;
	public static int string_7f11003c = 0x7f11003c;
	public static int string_7f110021 = 0x7f110021;
	public static int string_7f110002 = 0x7f110002;
	public static int string_7f11003d = 0x7f11003d;
	public static int string_7f110022 = 0x7f110022;
	public static int string_7f110003 = 0x7f110003;
	public static int string_7f11003e = 0x7f11003e;
	public static int string_7f110023 = 0x7f110023;
	public static int string_7f110004 = 0x7f110004;
	public static int string_7f11003f = 0x7f11003f;
	public static int string_7f110024 = 0x7f110024;
	public static int string_7f110005 = 0x7f110005;
	public static int string_7f110025 = 0x7f110025;
	public static int string_7f110006 = 0x7f110006;
	public static int string_7f110026 = 0x7f110026;
	public static int string_7f110007 = 0x7f110007;
	public static int string_7f110027 = 0x7f110027;
	public static int string_7f110008 = 0x7f110008;
	public static int string_7f110028 = 0x7f110028;
	public static int string_7f11000a = 0x7f11000a;
	public static int string_7f110029 = 0x7f110029;
	public static int string_7f11000c = 0x7f11000c;
	public static int string_7f11002a = 0x7f11002a;
	public static int string_7f11000d = 0x7f11000d;
	public static int string_7f11002b = 0x7f11002b;
	public static int string_7f11000f = 0x7f11000f;
	public static int string_7f11002c = 0x7f11002c;
	public static int string_7f110010 = 0x7f110010;
	public static int string_7f11002d = 0x7f11002d;
	public static int string_7f110012 = 0x7f110012;
	public static int string_7f11002e = 0x7f11002e;
	public static int string_7f110013 = 0x7f110013;
	public static int string_7f11002f = 0x7f11002f;
	public static int string_7f110014 = 0x7f110014;
	public static int string_7f110030 = 0x7f110030;
	public static int string_7f110016 = 0x7f110016;
	public static int string_7f110031 = 0x7f110031;
	public static int string_7f110017 = 0x7f110017;
	public static int string_7f110033 = 0x7f110033;
	public static int string_7f110018 = 0x7f110018;
	public static int string_7f110034 = 0x7f110034;
	public static int string_7f110019 = 0x7f110019;
	public static int string_7f110035 = 0x7f110035;
	public static int string_7f11001a = 0x7f11001a;
	public static int string_7f110036 = 0x7f110036;
	public static int string_7f11001b = 0x7f11001b;
	public static int string_7f110037 = 0x7f110037;
	public static int string_7f11001c = 0x7f11001c;
	public static int string_7f110038 = 0x7f110038;
	public static int string_7f11001d = 0x7f11001d;
	public static int string_7f110039 = 0x7f110039;
	public static int string_7f11001e = 0x7f11001e;
	public static int string_7f11003a = 0x7f11003a;
	public static int string_7f11001f = 0x7f11001f;
}
