/*
 * Tracks which of three device pages is selected and builds a horizontal translation from the
 * previously selected page's offset to the new one. The new page is then stored in the activity's
 * lastPageIndex for the next change.
 */
package com.branelia.wallsync.activity;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class DevicePageChangeListener implements ViewPager.OnPageChangeListener {
	int offsetOne;
	int offsetTwo;
	final DeviceListActivity activity;

	public DevicePageChangeListener(DeviceListActivity activity) {
		super();
		this.activity = activity;
		// Page 1's offset is derived from the activity's pageIndex and pageCount, and page 2's is
		// twice that; for example pageIndex 10 and pageCount 100 give 120 and 240.
		offsetOne = activity.pageIndex * 2 + activity.pageCount;
		offsetTwo = offsetOne * 2;
	}

	@SuppressWarnings("unused")
	@Override
	public final void onPageSelected(int page) {
		Animation animation = null;
		// Positions past 2 fold into 0..2, so page 3 counts as 0 and page 4 as 1; the folded value
		// is what gets stored as lastPageIndex.
		if (page > 2) {
			page = page % 3;
		}
		switch (page) {
		case 0:
			if (activity.lastPageIndex == 1) {
				animation = new TranslateAnimation(offsetOne, 0, 0, 0);
			} else if (activity.lastPageIndex == 2) {
				animation = new TranslateAnimation(offsetTwo, 0, 0, 0);
			}
			break;
		case 1:
			if (activity.lastPageIndex == 0) {
				animation = new TranslateAnimation(activity.pageIndex, offsetOne, 0, 0);
			} else if (activity.lastPageIndex == 2) {
				animation = new TranslateAnimation(offsetTwo, offsetOne, 0, 0);
			}
			break;
		case 2:
			if (activity.lastPageIndex == 0) {
				animation = new TranslateAnimation(activity.pageIndex, offsetTwo, 0, 0);
			} else if (activity.lastPageIndex == 1) {
				animation = new TranslateAnimation(offsetOne, offsetTwo, 0, 0);
			}
			break;
		}
		activity.lastPageIndex = page;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}
}
