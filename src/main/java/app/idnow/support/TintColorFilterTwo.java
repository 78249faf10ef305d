package app.idnow.support;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import ca.b_2;
import ca.e_2;

/**
 * Supplies a tint filter that paints the colour over opaque pixels only, ignoring the theme.
 */
public final class TintColorFilterTwo implements e_2 {
	public final int color;

	public TintColorFilterTwo(int color) {
		this.color = color;
	}

	@Override
	public final Object getValue(b_2 theme) {
		return new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
	}
}
