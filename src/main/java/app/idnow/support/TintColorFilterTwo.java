/*
 * Supplies a Lottie value callback that recolors a layer with a fixed color; SRC_ATOP paints only
 * over existing pixels, and frame info passed in is ignored.
 */
package app.idnow.support;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

public final class TintColorFilterTwo implements SimpleLottieValueCallback<ColorFilter> {
	public final int color;

	public TintColorFilterTwo(int color) {
		this.color = color;
	}

	@Override
	public final ColorFilter getValue(LottieFrameInfo<ColorFilter> theme) {
		return new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
	}
}
