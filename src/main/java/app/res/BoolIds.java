/*
 * Holds one non-final static int, 0x7f130023, read as BoolIds.flagEnabled.
 */
package app.res;

public abstract class BoolIds {
	public static int flagEnabled = 0x7f130023;
}
