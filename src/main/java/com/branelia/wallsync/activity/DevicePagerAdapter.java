/*
 * Supplies device views from a fixed list to a ViewPager and maps positions outside the list back
 * onto it, so paging can wrap. Pages are matched to views by identity.
 */
package com.branelia.wallsync.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public final class DevicePagerAdapter extends PagerAdapter {
	Context context;
	int count;
	public List items;
	final DeviceListActivity activity;

	public DevicePagerAdapter(DeviceListActivity activity, Context currentActivity, List imgs) {
		super();
		this.activity = activity;
		this.items = imgs;
		this.context = currentActivity;
		// count starts at the list size but grows or shrinks as positions wrap in instantiateItem, so
		// it can differ from items.size().
		count = imgs.size();
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		// With 3 items, position 4 becomes (int)(1 + 0.5) = 1, and count grows by one so getCount
		// offers one more page.
		if (position >= items.size()) {
			// 滑动到最后一张时，将切换到第一张
			position = (int) ((position % items.size()) + 0.5);
			count++;
		}
		if (position < 0) {// 滑动到第一张时，将切换到最后一张
			// A negative position is mirrored: -2 gives (int)(2 - 0.5) = 1, and count shrinks by
			// one.
			position = (int) (-position - 0.5);
			count--;
		}
		try {
			((ViewPager) container).addView((View) items.get(position % items.size()), 0);
		} catch (Exception e) {
		}
		// The returned key is the same view that was added, which isViewFromObject compares by
		// reference.
		return items.get(position % items.size());
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
