/*
 * Checks the first launch and a later launch: the first shows GuideActivity, whose start button
 * opens WSTabActivity, and selecting its four tabs in order puts FileCategory, DeviceList,
 * HotRecommend and Setting on top. Relaunching the same Host passes through IndexActivity to the
 * tabs.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;

import android.widget.TabHost;

import com.branelia.wallsync.activity.DeviceListActivity;
import com.branelia.wallsync.activity.FileCategoryActivity;
import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.activity.HotRecommendActivity;
import com.branelia.wallsync.activity.IndexActivity;
import com.branelia.wallsync.activity.SettingActivity;
import com.branelia.wallsync.activity.WSTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class StartupTest {

	private static TabActivity tabs(Host host) {
		// Returns null unless the tab host is on screen, so until() can poll on it.
		return host.screen() instanceof WSTabActivity ? (TabActivity) host.screen() : null;
	}

	@Test
	public void firstLaunchShowsGuideWhoseButtonOpensTheFourTabsAndLaterLaunchOpensTabs() {
		Host host = new Host();
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> tabs(host) != null, 10000));
		TabHost tabHost = tabs(host).getTabHost();
		Class<?>[] shown = {FileCategoryActivity.class, DeviceListActivity.class, HotRecommendActivity.class, SettingActivity.class};
		for (int i = 0; i < shown.length; i++) {
			tabHost.setCurrentTab(i);
			host.step();
			assertEquals(shown[i], host.top().getClass());
		}

		// After the guide has been passed once, a relaunch must go through IndexActivity and then
		// straight to the tabs.
		host.launch();
		assertTrue(host.until(() -> host.screen() instanceof IndexActivity, 1000));
		assertTrue(host.until(() -> tabs(host) != null, 10000));
		host.stop();
	}
}
