/*
 * Tests the Settings tab, the feedback screen and the web tab. Before each test the app is
 * launched through the guide into WSTabActivity, and tab(i) switches tabs and returns the activity
 * then on top. discoveryAnswer plays a peer over UDP and returns the device name from the app's
 * answer, or null if it never answers. The tests use it to check renaming and the on/off switch.
 * Feedback and the share page are checked against a local BackendServer and the WebView's last
 * loaded URL. The trust list is filled straight through the device dao.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelia.wallsync.activity.FeedbackActivity;
import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.activity.HotRecommendActivity;
import com.branelia.wallsync.activity.SettingActivity;
import com.branelia.wallsync.activity.WSTabActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.protocol.DeviceInfoMessage;
import com.branelia.wallsync.transfer.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.BackendServer;

/** Issue 8: the Settings tab, feedback and the web-visit tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class SettingsTest {
	private final Host host = new Host();

	@Before
	public void openTabs() {
		// Every test starts from a fresh launch: guide, start button, then the tab host.
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.screen() instanceof WSTabActivity, 10000));
	}

	@After
	public void stop() {
		host.stop();
		// BackendServer is stopped after every test, including those that never start it.
		BackendServer.stop();
	}

	private Activity tab(int i) {
		((TabActivity) host.screen()).getTabHost().setCurrentTab(i);
		host.step();
		return host.top();
	}

	/** Asks this device over UDP as a peer does (1000) and returns the name in its 1003 answer, or null. */
	private static String discoveryAnswer() throws Exception {
		// A discovery request built field by field; field 4 carries 1000, the request that the
		// javadoc describes.
		DeviceInfoMessage ask = new DeviceInfoMessage();
		ask.putIntField(4, 1000);
		ask.putIntField(1, 0);
		ask.putStringField(2, "peer");
		ask.putStringField(3, "peer");
		InetAddress here = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket socket = new DatagramSocket(0, here)) {
			// A 500 ms receive timeout and six rounds bound the wait to about 3 seconds before
			// null is returned.
			socket.setSoTimeout(500);
			byte[] in = new byte[2048];
			for (int i = 0; i < 6; i++) {
				// The request is sent again each round, because a datagram may be lost or the
				// reply may not be the 1003 answer.
				socket.send(new DatagramPacket(ask.toBytes(), ask.byteLength(), here, 10156));
				DatagramPacket p = new DatagramPacket(in, in.length);
				try {
					socket.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				// Only the first getLength bytes of the 2048-byte buffer are decoded as UTF-8
				// JSON, so leftovers from a longer earlier packet are ignored.
				JSONObject answer = new JSONObject(new String(in, 0, p.getLength(), "utf-8"));
				if (answer.getInt("msgid") == 1003) {
					return answer.getString("hostname");
				}
			}
		}
		return null;
	}

	@Test
	public void renamedDeviceAnswersDiscoveryUnderItsNewNameAndTheGridStays() throws Exception {
		// The grid's item count before renaming, to show later that renaming leaves the category
		// grid unchanged.
		int grid = ((GridView) tab(0).findViewById(R.id.gridFileCategory)).getAdapter().getCount();
		Activity settings = tab(3);
		assertEquals("IP:127.0.0.2", ((TextView) settings.findViewById(R.id.txtIP)).getText().toString());
		((EditText) settings.findViewById(R.id.editSetName)).setText(" Living room ");
		// Saving trims the name: " Living room " is stored as "Living room", and discovery answers
		// with the new name straight away.
		settings.findViewById(R.id.btnComplete).performClick();
		assertEquals("Living room", PreferenceManager.getDefaultSharedPreferences(settings).getString("com.branelia.ws.dn", null));
		assertEquals("Living room", discoveryAnswer());

		((EditText) settings.findViewById(R.id.editSetName)).setText("  ");
		// A name made only of spaces falls back to Build.MODEL in the discovery answer.
		settings.findViewById(R.id.btnComplete).performClick();
		assertEquals(android.os.Build.MODEL, discoveryAnswer());
		assertEquals(grid, ((GridView) tab(0).findViewById(R.id.gridFileCategory)).getAdapter().getCount());
	}

	@Test
	public void feedbackTextReachesTheBackendAndBlankTextIsNotSent() throws Exception {
		// Backend on port 6080 with target as its folder, so the feedback post has somewhere to
		// arrive.
		BackendServer.start(6080, new File("target"));
		tab(3).findViewById(R.id.btn2Feedback).performClick();
		assertTrue(host.until(() -> host.top() instanceof FeedbackActivity, 5000));
		Activity feedback = host.top();
		EditText edit = (EditText) feedback.findViewById(R.id.editFeedback);
		InputMethodManager keyboard = (InputMethodManager) feedback.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The user taps the text field: it takes the focus (Robolectric's activity keeps its own).
		edit.requestFocus();
		// Robolectric's activity tracks focus separately from the view, so the shadow is told that
		// the field has it.
		shadowOf(feedback).setCurrentFocus(edit);
		keyboard.showSoftInput(edit, 0);
		edit.setText("   ");
		// If the toast count is unchanged after submitting blank text, no toast was shown; the
		// keyboard must still be hidden.
		int toasts = ShadowToast.shownToastCount();
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// The keyboard is shown again so that the second submit's hiding is checked afresh.
		keyboard.showSoftInput(edit, 0);

		edit.setText("文件列表很好用");
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals(feedback.getString(R.string.feedback_success),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString());
		// The path comes from ApiClient.feedbackUrl, so the test follows wherever the app posts
		// feedback.
		String path = URI.create(ApiClient.feedbackUrl).getPath();
		assertTrue(host.until(() -> BackendServer.posts.stream().anyMatch(p -> path.equals(p.get("path"))), 5000));
		// An extra 500 ms lets a duplicate post arrive before counting, so exactly one post proves
		// a single send.
		host.run(500);
		List<Map<String, String>> sent = BackendServer.posts.stream().filter(p -> path.equals(p.get("path"))).collect(Collectors.toList());
		assertEquals(1, sent.size());
		// The Chinese text must arrive unchanged, which checks the encoding end to end.
		assertEquals("文件列表很好用", sent.get(0).get("content"));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void webTabAndVisitButtonShowThisDevicesSharePage() {
		// The page is the device's own share server at the configured port.
		String page = "http://127.0.0.1:" + AppConfig.serverPort + "/";
		Activity web = tab(2);
		assertTrue(web instanceof HotRecommendActivity);
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// The Visit button opens HotRecommendActivity as a screen of its own, which must load the
		// same URL as the tab.
		tab(3).findViewById(R.id.btnVisit).performClick();
		assertTrue(host.until(() -> host.screen() instanceof HotRecommendActivity, 5000));
		assertEquals(page, shadowOf((WebView) host.screen().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void switchedOffTheDeviceDoesNotAnswerDiscoveryAndItsServiceStops() throws Exception {
		// The service must be running first, so that its stopping can be observed.
		assertTrue(host.until(() -> host.service(WSService.class) != null, 5000));
		// Once switched off, the device gives no answer in any of the six discovery rounds.
		tab(3).findViewById(R.id.imgOn_Off).performClick();
		assertNull(discoveryAnswer());
		// After leaving the Settings tab and returning, the service must be gone within 2 seconds.
		tab(0);
		tab(3);
		assertTrue(host.until(() -> host.service(WSService.class) == null, 2000));

		// Switching back on, then leaving and returning, brings the service back and discovery
		// answers again.
		tab(3).findViewById(R.id.imgOn_Off).performClick();
		tab(0);
		tab(3);
		assertTrue(host.until(() -> host.service(WSService.class) != null, 2000));
		assertTrue(discoveryAnswer() != null);
	}

	@Test
	public void trustedDevicesAreListedWithTheirIconsAndTheDeleteButtonRemovesOne() {
		DaoFactory.getInstance();
		for (int type = 1; type <= 2; type++) {
			DeviceInfo device = new DeviceInfo();
			device.setDeviceName(type == 1 ? "Phone" : "Office PC");
			device.setIp("127.0.0." + (8 + type));
			device.setType(type);
			DaoFactory.getDeviceDao().insert(device);
		}
		Activity settings = tab(3);
		settings.findViewById(R.id.btnAdvanced).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.areaAdvanced).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.areaBasic).getVisibility());
		ListView list = (ListView) settings.findViewById(R.id.trustList);
		assertEquals(2, list.getAdapter().getCount());
		View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
		// Rows are expected in insert order: type 1 (Phone) shows ad_icon and type 2 (Office PC)
		// shows pc_icon.
		int[] icons = {R.drawable.ad_icon, R.drawable.pc_icon};
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "Phone" : "Office PC", ((TextView) rows[i].findViewById(R.id.txtDeviceName)).getText().toString());
			// getCreatedFromResId reports which drawable resource the icon was loaded from.
			assertEquals(icons[i], shadowOf(((ImageView) rows[i].findViewById(R.id.imgDeviceIcon)).getDrawable()).getCreatedFromResId());
		}

		// Deleting row 1 removes Office PC from both the adapter and the dao.
		rows[1].findViewById(R.id.btn_del).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// query(null) returns every stored device, so the single one left must be Phone.
		assertEquals("Phone", ((DeviceInfo) DaoFactory.getDeviceDao().query(null).get(0)).getDeviceName());
	}
}
