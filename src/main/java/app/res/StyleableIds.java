/*
 * Holds int arrays whose names give their lengths: 1, 2, 3, 4, 50 and 0. Both the array fields and
 * their elements are writable.
 */
package app.res;

public abstract class StyleableIds {
	public static int[] styleableSingle = new int[] { 2130969192 };

	/**
	 * The pair's values are not adjacent: 2130969191 and 2130969598.
	 */
	public static int[] styleablePair = new int[] { 2130969191, 2130969598 };

	public static int[] styleableTriple = new int[] { 2130969240, 2130969241, 2130969242 };

	public static int[] styleableQuad = new int[] { 2130968766, 2130968800, 2130969776, 2130969777 };

	/**
	 * Holds fifty consecutive ascending values, 2130968941 through 2130968990, so element i equals
	 * 2130968941 + i.
	 */
	public static int[] styleableFifty = new int[] { 2130968941, 2130968942, 2130968943, 2130968944,
													2130968945, 2130968946, 2130968947, 2130968948,
													2130968949, 2130968950, 2130968951, 2130968952,
													2130968953, 2130968954, 2130968955, 2130968956,
													2130968957, 2130968958, 2130968959, 2130968960,
													2130968961, 2130968962, 2130968963, 2130968964,
													2130968965, 2130968966, 2130968967, 2130968968,
													2130968969, 2130968970, 2130968971, 2130968972,
													2130968973, 2130968974, 2130968975, 2130968976,
													2130968977, 2130968978, 2130968979, 2130968980,
													2130968981, 2130968982, 2130968983, 2130968984,
													2130968985, 2130968986, 2130968987, 2130968988,
													2130968989, 2130968990 };

	/**
	 * Reading any index of this zero-length array throws ArrayIndexOutOfBoundsException, so
	 * callers must check its length first.
	 */
	public static int[] styleableEmpty = new int[] {};
}
