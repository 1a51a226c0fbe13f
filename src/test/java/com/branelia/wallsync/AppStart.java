package com.branelia.wallsync;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app from its launcher for -Dseconds (60 by default), printing each screen
 * that shows and its texts. -Dclicks takes a comma-separated list of what a user taps, in order:
 * a view's id name (tapped once it shows) or tab:N (the tab bar's N-th tab, from 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class AppStart {

	@Test
	public void run() {
		System.setProperty("host.print", "true");
		Host host = new Host();
		host.launch();
		long end = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000;
		for (String click : System.getProperty("clicks", "").split(",")) {
			if (!click.isEmpty() && host.until(() -> tap(host, click.trim()), end - System.currentTimeMillis())) {
				System.out.println("[tap] " + click.trim());
			}
		}
		host.run(Math.max(0, end - System.currentTimeMillis()));
		host.stop();
	}

	private static boolean tap(Host host, String click) {
		if (click.startsWith("tab:")) {
			if (!(host.screen() instanceof TabActivity)) {
				return false;
			}
			((TabActivity) host.screen()).getTabHost().setCurrentTab(Integer.parseInt(click.substring(4)));
			return true;
		}
		Activity a = host.top();
		View v = a == null ? null : a.findViewById(a.getResources().getIdentifier(click, "id", a.getPackageName()));
		if (v == null || !v.isShown()) {
			return false;
		}
		v.performClick();
		return true;
	}
}
