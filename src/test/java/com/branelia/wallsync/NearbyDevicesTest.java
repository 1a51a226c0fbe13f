/*
 * Checks the nearby-devices tab with the app listing itself, since its own sweep answers its own
 * UDP socket. Each test goes through the guide to the tab host via startTabs, then drives the tabs
 * with Host.step and Host.until. Device tiles are counted by walking the visible views for
 * txtDeviceName. The share server is probed with a plain HTTP GET on 7777, and tearDown destroys
 * the services that the test started.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.branelia.wallsync.activity.DeviceListActivity;
import com.branelia.wallsync.activity.FileCategoryActivity2;
import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.activity.SettingActivity;
import com.branelia.wallsync.activity.WSTabActivity;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The nearby-devices tab with the app as its own peer: its sweep reaches its own UDP socket, so it
 * lists itself; the service runs the HTTP share server on 7777.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class NearbyDevicesTest {
	/**
	 * Each test gets its own Host, which holds only the activity and service controllers that this
	 * test starts.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The guide shows first, and its btnStartUse leads on to the tab host; each step waits up to
	 * ten seconds.
	 */
	private TabHost startTabs() {
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		// screen() is used because top() would return the current tab's activity rather than the
		// WSTabActivity itself.
		assertTrue(host.until(() -> host.screen() instanceof WSTabActivity, 10000));
		return ((WSTabActivity) host.screen()).getTabHost();
	}

	/** The device tiles shown: the visible slots of the pages, each with its name view. */
	private static List<TextView> tiles(Activity a) {
		// Starting from vPager keeps any other txtDeviceName views on the screen out of the count.
		return tiles(a.findViewById(R.id.vPager));
	}

	private static List<TextView> tiles(View v) {
		List<TextView> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/**
	 * An invisible view ends the walk for its whole subtree, so the hidden slots of a partly
	 * filled page are not counted; a last page holding one device yields exactly one tile.
	 */
	private static void collect(View v, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == R.id.txtDeviceName) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A browser's GET of the share page: its status, or -1 when nothing answers. */
	private static int http() {
		// c stays null until openConnection succeeds, so finally only disconnects a connection
		// that was made.
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("http://127.0.0.1:7777/").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			c.setRequestProperty("Connection", "close");
			// Any status, even an error, counts as an answer; callers only check for a value above
			// zero.
			return c.getResponseCode();
		} catch (IOException e) {
			// A refused connection and a two-second timeout both end here as -1.
			return -1;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	@Test
	public void nearbyTabListsTheDeviceOnceAndItsTileOpensItsCategories() {
		TabHost tabHost = startTabs();
		// Tab 1 is the nearby tab; the step lets Host build or resume its activity.
		tabHost.setCurrentTab(1);
		host.step();
		assertTrue(host.top() instanceof DeviceListActivity);
		assertTrue(host.until(() -> !tiles(host.top()).isEmpty(), 4000));
		// After the first tile appears, a further 300 ms gives a duplicate answer time to show
		// before the count of exactly one is checked.
		host.run(300);
		List<TextView> tiles = tiles(host.top());
		assertEquals(1, tiles.size());
		// The tile shows the device name cut to 10 characters by AppUtils.ellipsize.
		assertEquals(AppUtils.ellipsize(AppUtils.deviceName, 10), tiles.get(0).getText().toString());
		assertTrue(http() > 0);

		((View) tiles.get(0).getParent()).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity2, 2000));
		// The activity opened by the tile carries the peer in the "device" extra; for the app
		// itself its mac is AppUtils.deviceId and its port is AppConfig.serverPort.
		DeviceInfo device = (DeviceInfo) host.top().getIntent().getSerializableExtra("device");
		assertEquals(AppUtils.deviceId, device.getMac());
		assertEquals(AppConfig.serverPort, device.getPort());

		// Stopping the services inside the test is what closes the share server, so the GET then
		// gets -1; tearDown's stop then has nothing left to destroy.
		host.stop();
		assertEquals(-1, http());
	}

	@Test
	public void switchedOffInSettingsNoDeviceAnswersAndNoDeviceShowsUntilSwitchedOnAndRefreshed() {
		TabHost tabHost = startTabs();
		// Tab 3 holds the settings, and imgOn_Off switches sharing off.
		tabHost.setCurrentTab(3);
		host.step();
		assertTrue(host.top() instanceof SettingActivity);
		host.top().findViewById(R.id.imgOn_Off).performClick();
		tabHost.setCurrentTab(1);
		host.step();
		// The tab's activity object is kept, because Host resumes the same controller when the tab
		// is shown again.
		Activity nearby = host.top();
		assertTrue(host.until(() -> nearby.findViewById(R.id.area_no_device).getVisibility() == View.VISIBLE, 5000));
		assertTrue(tiles(nearby).isEmpty());

		// Writing the preference directly turns sharing back on without going back to the settings
		// tab; the refresh then searches again.
		PreferenceManager.getDefaultSharedPreferences(nearby).edit().putBoolean("com.branelia.sync.on.off", true).commit();
		nearby.findViewById(R.id.imgRefresh).performClick();
		assertTrue(host.until(() -> tiles(nearby).size() == 1, 4000));
		assertEquals(View.GONE, nearby.findViewById(R.id.area_no_device).getVisibility());
	}

	@Test
	public void answersAreListedOnceSixToAPageNumberedWithTheirIconsAndThePageIconSearchesAgain() throws Exception {
		TabHost tabHost = startTabs();
		tabHost.setCurrentTab(1);
		host.step();
		Activity nearby = host.top();
		assertTrue(host.until(() -> tiles(nearby).size() == 1, 4000));
		// The sweep's 254 answers to itself overflow the socket's buffer until the search is over.
		host.run(4000);
		// twelve PCs answer, one of them twice: thirteen devices on pages of six, six and one
		try (DatagramSocket pc = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// i runs from 0 to 12, and i % 12 makes the last packet repeat "pc0", so 13 packets
			// give 12 distinct PCs; with the app itself that makes 13 devices.
			for (int i = 0; i < 13; i++) {
				byte[] b = ("{\"msgid\":1003,\"userid\":\"pc" + i % 12 + "\",\"hostname\":\"pc" + i % 12
						+ "\",\"osid\":0,\"shareport\":7777}").getBytes("utf-8");
				pc.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 10156));
			}
		}
		ViewPager pager = (ViewPager) nearby.findViewById(R.id.vPager);
		// At six per page, 13 devices fill pages of 6, 6 and 1, so the adapter count is 3.
		assertTrue(host.until(() -> pager.getAdapter().getCount() == 3, 4000));
		Set<String> pages = new TreeSet<>();
		int android = 0;
		for (int p = 0; p < 3; p++) {
			// Without smooth scrolling the page changes at once; the pager may keep neighbouring
			// pages as children, so every child is read.
			pager.setCurrentItem(p, false);
			host.step();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				String number = ((TextView) page.findViewById(R.id.txtPageNumber)).getText().toString();
				// Keys such as "1:6" let a page met again as a neighbour be skipped, so its icons
				// are not counted twice.
				if (pages.add(number + ":" + tiles(page).size())) {
					for (TextView tile : tiles(page)) {
						ImageView icon = (ImageView) ((View) tile.getParent()).findViewById(R.id.img_device_icon);
						boolean self = tile.getText().toString().equals(AppUtils.ellipsize(AppUtils.deviceName, 10));
						android += self ? 1 : 0;
						// The app's own tile must use ad_icon, and every PC tile must use pc_icon.
						assertEquals(self ? R.drawable.ad_icon : R.drawable.pc_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
					}
				}
			}
		}
		assertEquals(new TreeSet<>(Arrays.asList("1:6", "2:6", "3:1")), pages);
		assertEquals(1, android);

		// After a fresh search only the app answers again, so the list shrinks back to one tile.
		pager.findViewById(R.id.imgRefresh).performClick();
		assertTrue(host.until(() -> tiles(nearby).size() == 1, 4000));
	}
}
