package com.branelia.wallsync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app from its launcher for -Dseconds (60 by default), printing each screen
 * that shows and its texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class AppStart {

	@Test
	public void run() {
		System.setProperty("host.print", "true");
		Host host = new Host();
		host.launch();
		host.run(Long.getLong("seconds", 60) * 1000);
	}
}
