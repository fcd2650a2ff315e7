/*
 * Scales each page by its distance from the centered slot, so the centered page is largest and
 * pages beside it shrink.
 */
package com.rentato.qianbaofinance.view.GalleryViewPager;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
	public static final float MAX_SCALE = 1.2F;
	public static final float MIN_SCALE = 0.8F;

	public void transformPage(View view, float position) {
		if (position < -1.0F) {
			position = -1.0F;
		} else if (position > 1.0F) {
			position = 1.0F;
		}

		// closeness is 1 - |position|. Position -0.5 gives 0.5 and a scale of 0.8 + 0.5 * 0.4 =
		// 1.0, while position 0 gives 1.2.
		float closeness = position < 0.0F ? 1.0F + position : 1.0F - position;
		float slope = (MAX_SCALE - MIN_SCALE) / 1.0F;
		float scaleValue = MIN_SCALE + closeness * slope;
		view.setScaleX(scaleValue);
		view.setScaleY(scaleValue);
		if (Build.VERSION.SDK_INT < 19) {
			view.getParent().requestLayout();
		}
	}
}
