/*
 * Tests the update check and install, the start log and crash handling against a local
 * BackendServer on port 6080. The server serves files from target/standin and records the posts it
 * receives. serveUpdate writes the update JSON where the server serves updateUrl, and
 * launchForPrompt walks through the guide to the tabs and then waits for an AlertDialog. A newer
 * version (20200) gets a prompt whose OK downloads the APK and fires an install intent. An older
 * one (20100) gets no prompt, and a missing APK makes the app open the URL in a browser. The crash
 * test catches System.exit with a security manager and reads the crash mail from a GreenMail SMTP
 * server.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.activity.WSTabActivity;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.ApiClient;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import standin.BackendServer;

/** Issue 9: the update check and install, usage stats, crash reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class UpdateStatsCrashTest {
	private final Host host = new Host();
	/**
	 * A relative path, resolved against the test run's working directory.
	 */
	private final File folder = new File("target/standin");

	@Before
	public void startBackend() throws Exception {
		folder.mkdirs();
		BackendServer.start(6080, folder);
	}

	@After
	public void stop() {
		host.stop();
		BackendServer.stop();
	}

	/** The update file the update host serves, in its gb2312, offering the given APK. */
	private void serveUpdate(int version, String apk) throws Exception {
		// The file's place under the folder follows updateUrl's path, so the backend serves it at
		// the address the app asks for.
		File file = new File(folder, URI.create(ApiClient.updateUrl).getPath());
		file.getParentFile().mkdirs();
		String json = "{\"version\":" + version + ",\"updateContent\":[\"传输更快\",\"新的设置页\"],"
				+ "\"url\":\"http://127.0.0.1:6080/" + apk + "\"}";
		// Encoded as GB2312, so the two Chinese entries come out intact only if the app decodes
		// with that charset.
		Files.write(file.toPath(), json.getBytes("GB2312"));
	}

	/** Launches the app to its tabs, then waits for the update prompt (null if none in the time). */
	private AlertDialog launchForPrompt(long millis) {
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.screen() instanceof WSTabActivity, 10000));
		// The result of until() is ignored: if no dialog appears in time, getLatestAlertDialog
		// stays null and that null is returned.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, millis);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAndOkDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// 300 × 1024 = 307,200 bytes, seeded with 9 so the APK content repeats on every run.
		byte[] apk = new byte[300 * 1024];
		new java.util.Random(9).nextBytes(apk);
		Files.write(new File(folder, "WallSync-2.2.apk").toPath(), apk);
		serveUpdate(20200, "WallSync-2.2.apk");
		AlertDialog prompt = launchForPrompt(20000);
		// Each updateContent entry is followed by a newline, so two entries give "传输更快\n新的设置页\n".
		assertEquals("传输更快\n新的设置页\n", shadowOf(prompt).getMessage().toString());
		// With the prompt shown, the application's isCheckUpdate reads false.
		assertFalse(((WSApplication) RuntimeEnvironment.getApplication()).isCheckUpdate());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Host records the outgoing intents, so the install request is read from there.
		assertTrue(host.until(() -> !host.external.isEmpty(), 20000));
		Intent install = host.external.get(0);
		// The APK is saved under storageDir with the file name from the update URL.
		File saved = new File(AppConfig.storageDir + "WallSync-2.2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The most recent dialog is a ProgressDialog, shown for the download.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void theStartEventReachesTheBackendWithItsFields() {
		host.launch();
		String path = URI.create(ApiClient.logUrl).getPath();
		// Waits for any post to the log path; the first one found is the Start event.
		assertTrue(host.until(() -> BackendServer.posts.stream().anyMatch(p -> path.equals(p.get("path"))), 10000));
		Map<String, String> post = BackendServer.posts.stream().filter(p -> path.equals(p.get("path"))).findFirst().get();
		assertEquals("Start", post.get("action"));
		assertEquals("SA", post.get("software"));
		assertEquals("2.1.0", post.get("version"));
		assertEquals(Build.MODEL, post.get("Device"));
		// IP and mac are this loopback setup's device values; time must match the yyyy-MM-dd
		// HH:mm:ss pattern.
		assertEquals("127.0.0.2", post.get("IP"));
		assertEquals("02:00:00:00:00:02", post.get("mac"));
		assertTrue(post.get("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void anUncaughtExceptionIsLoggedMailedWithTheLogAndReportedThenEndsTheProcess() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		// Saved so the finally block can restore it, and later tests run without the recording
		// manager.
		SecurityManager before = System.getSecurityManager();
		List<Integer> exits = new CopyOnWriteArrayList<>();
		// The handler ends the process with System.exit: the test's security manager refuses it and
		// records it, so the JVM running the tests stays.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing makes System.exit fail in the handler's thread instead of ending the
				// JVM.
				throw new SecurityException("the test run keeps its JVM");
			}
		});
		MimeMessage[] mails;
		try {
			// An exception left uncaught in a plain thread goes to the default uncaught-exception
			// handler.
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom in a worker");
			});
			worker.start();
			// Mail is read only after the worker ends, within 30 seconds, so the handler must have
			// finished sending by then.
			worker.join(30000);
			mails = smtp.getReceivedMessages();
		} finally {
			// Restored even if the join or the mail read throws, so no later test inherits the
			// recording manager.
			System.setSecurityManager(before);
			smtp.stop();
		}
		// Exactly one exit attempt, with status 1.
		assertEquals(List.of(1), exits);
		assertEquals(1, mails.length);
		assertEquals("ws crash log", mails[0].getSubject());
		assertEquals("crashlog@mail.example", mails[0].getAllRecipients()[0].toString());
		// Body part 1 is the attachment; its file name is used to find the log in crashDir.
		Part attached = ((Multipart) mails[0].getContent()).getBodyPart(1);
		File log = new File(AppConfig.crashDir, attached.getFileName());
		assertTrue(log.getName().matches("crash-.*\\.log"));
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("boom in a worker"));
		// Mail transport sends line ends as CRLF, so they are turned back into LF before comparing
		// with the file.
		assertEquals(text, new String(attached.getInputStream().readAllBytes(), "UTF-8").replace("\r\n", "\n"));

		String soft = RuntimeEnvironment.getApplication().getString(R.string.soft_error);
		// After the crash, the app shows the soft_error toast and posts a Breakdown action to the
		// log URL.
		assertTrue(host.until(() -> ShadowToast.showedToast(soft), 5000));
		String path = URI.create(ApiClient.logUrl).getPath();
		assertTrue(host.until(() -> BackendServer.posts.stream()
				.anyMatch(p -> path.equals(p.get("path")) && "Breakdown".equals(p.get("action"))), 5000));
	}

	@Test
	public void anOlderVersionIsNotOffered() throws Exception {
		serveUpdate(20100, "WallSync-2.1.apk");
		// Version 20100 brings no prompt within 10 seconds; the served path shows the update file
		// was still fetched.
		assertNull(launchForPrompt(10000));
		assertTrue(BackendServer.served.contains(URI.create(ApiClient.updateUrl).getPath()));
	}

	@Test
	public void aFailedApkDownloadOpensItsAddressInTheBrowser() throws Exception {
		// gone.apk was never written to the folder, so the download fails and the app opens the
		// address with ACTION_VIEW and no MIME type.
		serveUpdate(20200, "gone.apk");
		launchForPrompt(20000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> !host.external.isEmpty(), 20000));
		Intent browser = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:6080/gone.apk"), browser.getData());
		assertNull(browser.getType());
	}
}
