/*
 * Exposes numeric ids to screen code in two unrelated groups: hex-named literal ints, and three
 * final names bound to one string id in res.R. Each literal field starts out equal to the hex its
 * name spells. None of the literal fields is final, so any code can assign one, and later reads
 * then see the new value rather than the number in the name. The three final names take their
 * value from res.R.string when the class is first initialized. They cannot be reassigned after
 * that.
 */
package app.res;

// Fields are named after the resource id they hold.
public abstract class DimenIds2 {
	/**
	 * The literals come in interleaved pairs: a value counting up from 0x7f120001, then one
	 * counting up from 0x7f12001f. Declaration order is therefore not numeric order, so find a
	 * field by name, not by position. For example, dimen_7f12001f holds 0x7f12001f, which is
	 * 2131886111 in decimal.
	 */
	public static int dimen_7f120001 = 0x7f120001;
	public static int dimen_7f12001f = 0x7f12001f;
	public static int dimen_7f120002 = 0x7f120002;
	public static int dimen_7f120020 = 0x7f120020;
	public static int dimen_7f120003 = 0x7f120003;
	public static int dimen_7f120021 = 0x7f120021;
	public static int dimen_7f120004 = 0x7f120004;
	public static int dimen_7f120022 = 0x7f120022;
	public static int dimen_7f120005 = 0x7f120005;
	public static int dimen_7f120023 = 0x7f120023;
	public static int dimen_7f120006 = 0x7f120006;
	public static int dimen_7f120024 = 0x7f120024;
	public static int dimen_7f120007 = 0x7f120007;
	public static int dimen_7f120025 = 0x7f120025;
	public static int dimen_7f120008 = 0x7f120008;
	public static int dimen_7f120026 = 0x7f120026;
	public static int dimen_7f120009 = 0x7f120009;
	public static int dimen_7f120027 = 0x7f120027;
	public static int dimen_7f12000a = 0x7f12000a;
	public static int dimen_7f120028 = 0x7f120028;
	public static int dimen_7f12000b = 0x7f12000b;
	public static int dimen_7f12002a = 0x7f12002a;
	public static int dimen_7f12000c = 0x7f12000c;
	public static int dimen_7f12002b = 0x7f12002b;
	public static int dimen_7f12000d = 0x7f12000d;
	public static int dimen_7f12002c = 0x7f12002c;
	public static int dimen_7f12000f = 0x7f12000f;
	public static int dimen_7f12002d = 0x7f12002d;
	public static int dimen_7f120010 = 0x7f120010;
	public static int dimen_7f12002e = 0x7f12002e;
	public static int dimen_7f120011 = 0x7f120011;
	public static int dimen_7f120030 = 0x7f120030;
	public static int dimen_7f120012 = 0x7f120012;
	public static int dimen_7f120031 = 0x7f120031;
	public static int dimen_7f120014 = 0x7f120014;
	public static int dimen_7f120032 = 0x7f120032;
	public static int dimen_7f120017 = 0x7f120017;
	public static int dimen_7f120033 = 0x7f120033;
	public static int dimen_7f120018 = 0x7f120018;
	public static int dimen_7f120035 = 0x7f120035;
	public static int dimen_7f120019 = 0x7f120019;
	public static int dimen_7f120036 = 0x7f120036;
	public static int dimen_7f12001a = 0x7f12001a;
	public static int dimen_7f120037 = 0x7f120037;
	public static int dimen_7f12001b = 0x7f12001b;
	public static int dimen_7f120038 = 0x7f120038;
	public static int dimen_7f12001c = 0x7f12001c;
	public static int dimen_7f120039 = 0x7f120039;
	public static int dimen_7f12001d = 0x7f12001d;
	public static int dimen_7f12003a = 0x7f12003a;
	public static int dimen_7f12001e = 0x7f12001e;
	public static int dimen_7f12003c = 0x7f12003c;
	/**
	 * The pairing restarts here on two higher runs: 0x7f12003d with 0x7f120059, then 0x7f12003e
	 * with 0x7f12005a, and so on. The partner run climbs until it reaches 0x7f12006d.
	 */
	public static int dimen_7f12003d = 0x7f12003d;
	public static int dimen_7f120059 = 0x7f120059;
	public static int dimen_7f12003e = 0x7f12003e;
	public static int dimen_7f12005a = 0x7f12005a;
	public static int dimen_7f12003f = 0x7f12003f;
	public static int dimen_7f12005b = 0x7f12005b;
	public static int dimen_7f120040 = 0x7f120040;
	public static int dimen_7f12005c = 0x7f12005c;
	public static int dimen_7f120041 = 0x7f120041;
	public static int dimen_7f12005d = 0x7f12005d;
	public static int dimen_7f120042 = 0x7f120042;
	public static int dimen_7f12005e = 0x7f12005e;
	public static int dimen_7f120044 = 0x7f120044;
	public static int dimen_7f12005f = 0x7f12005f;
	public static int dimen_7f120045 = 0x7f120045;
	public static int dimen_7f120060 = 0x7f120060;
	public static int dimen_7f120047 = 0x7f120047;
	public static int dimen_7f120061 = 0x7f120061;
	public static int dimen_7f120048 = 0x7f120048;
	public static int dimen_7f120062 = 0x7f120062;
	public static int dimen_7f120049 = 0x7f120049;
	public static int dimen_7f120063 = 0x7f120063;
	public static int dimen_7f12004a = 0x7f12004a;
	public static int dimen_7f120064 = 0x7f120064;
	public static int dimen_7f12004b = 0x7f12004b;
	public static int dimen_7f120065 = 0x7f120065;
	public static int dimen_7f12004c = 0x7f12004c;
	public static int dimen_7f120066 = 0x7f120066;
	public static int dimen_7f12004d = 0x7f12004d;
	public static int dimen_7f120067 = 0x7f120067;
	public static int dimen_7f12004e = 0x7f12004e;
	public static int dimen_7f120068 = 0x7f120068;
	public static int dimen_7f12004f = 0x7f12004f;
	public static int dimen_7f120069 = 0x7f120069;
	public static int dimen_7f120050 = 0x7f120050;
	public static int dimen_7f12006a = 0x7f12006a;
	public static int dimen_7f120051 = 0x7f120051;
	public static int dimen_7f12006b = 0x7f12006b;
	public static int dimen_7f120052 = 0x7f120052;
	public static int dimen_7f12006c = 0x7f12006c;
	public static int dimen_7f120053 = 0x7f120053;
	public static int dimen_7f12006d = 0x7f12006d;
	public static int dimen_7f120054 = 0x7f120054;
	/**
	 * From here the partner values leave the 0x7f12006x run. The values 0x7f1200e7, 0x7f1200fe,
	 * 0x7f1200ff and 0x7f120103 are the largest literals in the class.
	 */
	public static int dimen_7f1200e7 = 0x7f1200e7;
	public static int dimen_7f120055 = 0x7f120055;
	public static int dimen_7f1200fe = 0x7f1200fe;
	public static int dimen_7f120056 = 0x7f120056;
	public static int dimen_7f1200ff = 0x7f1200ff;
	public static int dimen_7f120057 = 0x7f120057;
	public static int dimen_7f120103 = 0x7f120103;
	/**
	 * This field has no partner and ends the literal list; every field after it reads res.R
	 * instead of holding a number.
	 */
	public static int dimen_7f120058 = 0x7f120058;

	// Names the screen code reads, from the generated R (screens part).
	public static final int W0 = res.R.string.network_lost_message;
	public static final int networkLostMessage = res.R.string.network_lost_message;
	public static final int network_lost_message = res.R.string.network_lost_message;
}
