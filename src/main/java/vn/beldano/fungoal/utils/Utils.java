/*
 * A single static helper that scales dp values by the display density; for example, 10 dp at
 * density 2.0 gives 20 px.
 */
package vn.beldano.fungoal.utils;

import android.content.res.Resources;

public class Utils {

	/**
	 * dp to pixels at the screen's density, taken from the system resources because callers have
	 * no Context at hand.
	 */
	public static float convertDpToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
