/*
 * Shows discovered devices in a ViewPager, six to a page. onCreate wires up the views and posts a
 * message with what 1 to the handler after 4000 ms. onResume registers a receiver for
 * "device_refresh" and sends a discovery broadcast on every resume, and onPause unregisters the
 * receiver. buildDevicePages turns the current devices list into page views with click listeners
 * and hands them to a pager adapter.
 */
package com.branelia.wallsync.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.DeviceType;
import com.branelia.wallsync.transfer.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表的显示
 *
 */
public class DeviceListActivity extends BaseActivity {
	private static final String TAG = DeviceListActivity.class.getSimpleName();
	int pageIndex = 0;
	int lastPageIndex = 0;
	List<View> pages;
	/**
	 * The source list for buildDevicePages; each visible slot reads the next entry in order.
	 */
	List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	int pageCount;
	Animation refreshAnimation;
	View noDeviceView;
	ViewPager viewPager;
	ImageView refreshButton;

	private DeviceRefreshReceiverList deviceReceiver = null;
	/**
	 * Bound to this activity; it receives the delayed message posted in onCreate.
	 */
	DeviceListHandlerTimed handler = new DeviceListHandlerTimed(this, (byte) 0);

	/**
	 * 按每页 6 个设备生成设备页面并设置到 ViewPager
	 */
	void buildDevicePages() {
		// The logged count comes from the NetworkManager's device list, which can differ from the
		// devices field used below.
		if (AppUtils.isEnabled) {
			String msg = "device size:" + NetworkManager.getInstance().getDevices().size();
			Log.i(TAG, msg);
		}
		// Ceiling division: 14 devices give 2 full pages plus a remainder of 2, so 3 pages. No
		// devices give 0 pages and an empty adapter.
		int count = devices.size() / 6;
		int remainder = devices.size() % 6;
		if (remainder > 0) {
			count++;
		}
		pages = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		int deviceIndex = 0;
		for (int page = 0; page < count; page++) {
			ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.deviceview, null);
			ViewGroup container;
			// Expects the first child of each inflated page to be a RelativeLayout that holds the
			// slots.
			if (pageView.getChildAt(0) instanceof RelativeLayout) {
				container = (ViewGroup) pageView.getChildAt(0);
			} else {
				container = null;
			}
			int slot = 0;
			// The deviceview layout must hold six RelativeLayout slots so that deviceIndex stays
			// in step with the six-per-page count.
			for (int child = 0; child < container.getChildCount(); child++) {
				View childView = container.getChildAt(child);
				if (childView instanceof RelativeLayout) {
					// 最后一页多余的位置隐藏
					if (remainder > 0 && page == count - 1 && slot >= remainder) {
						// In the 14-device example, slots 2 to 5 on the last page are hidden.
						// deviceIndex still advances past them but is never read again.
						childView.setVisibility(View.GONE);
					} else {
						TextView nameView = (TextView) childView.findViewById(R.id.txtDeviceName);
						ImageView iconView = (ImageView) childView.findViewById(R.id.img_device_icon);
						nameView.setTextColor(Color.BLACK);
						DeviceInfo device = devices.get(deviceIndex);
						// Device names are shortened with AppUtils.ellipsize at a limit of 10.
						nameView.setText(AppUtils.ellipsize(device.getDeviceName(), 10));
						// Only Android devices get a different icon; all others keep the layout's
						// default.
						if (DeviceType.ANDROID == device.getPlatform()) {
							iconView.setImageResource(R.drawable.ad_icon);
						}
						childView.setOnClickListener(new DeviceItemClickListener(this, device));
					}
					deviceIndex++;
					slot++;
				} else if (childView instanceof ImageView
						&& childView.getId() == R.id.imgRefresh) {
					// Every page carries its own refresh image and page number, and the page
					// number shown is page + 1.
					childView.setOnClickListener(new RefreshClickListener2(this));
				} else if (childView.getId() == R.id.txtPageNumber) {
					((TextView) childView).setText(String.valueOf(page + 1));
				}
			}
			pages.add(pageView);
		}
		// The adapter and page listener are replaced on each call, so calling this again rebuilds
		// every page from the current list.
		viewPager.setAdapter(new DevicePagerAdapter(this, this, pages));
		viewPager.setOnPageChangeListener(new DevicePageChangeListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		setTitleRes(R.string.device_list);
		refreshAnimation = AnimationUtils.loadAnimation(this,
				R.anim.refresh_rotate);
		noDeviceView = this.findViewById(R.id.area_no_device);
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		refreshButton = this.findImageView(R.id.imgRefresh);
		// The header refresh button gets its own listener, separate from the refresh images on
		// each page.
		refreshButton.setOnClickListener(new AnimClickListener(this));

		// Fires once, 4000 ms after creation.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 4000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so this receiver is registered only while the screen is resumed; the
		// base class handles its own receiver separately.
		if (deviceReceiver != null) {
			unregisterReceiver(deviceReceiver);
			deviceReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (deviceReceiver == null) {
			deviceReceiver = new DeviceRefreshReceiverList(this, (byte) 0);
			IntentFilter filter = new IntentFilter("device_refresh");
			this.registerReceiver(deviceReceiver, filter);
		}

		// Discovery is requested each time the screen comes back, not only when it is created.
		NetworkManager.getInstance().getSender().broadcastDiscovery();
	}
}
