package com.branelia.wallsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelia.wallsync.activity.DialogActivity;
import com.branelia.wallsync.activity.FileCategoryActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net2.UdpSender;
import com.branelia.wallsync.protocol.BaseMessage;
import com.branelia.wallsync.transfer.DeviceInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Issue 6: another device (a test peer: a UDP socket and an HTTP server on 127.0.0.3) pushes files;
 * every reply goes to the peer's address and port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class ReceiveFilesTest {
	/**
	 * A new Host per test keeps each test's activities and services apart.
	 */
	private final Host host = new Host();
	private DatagramSocket peer;
	private HttpServer web;
	private final Map<String, byte[]> served = new HashMap<>();
	/**
	 * Each push takes the next id through ++taskId, starting from 1.
	 */
	private static int taskId;

	/** The card has room, and the app is in front (the system's running task is the app's). */
	static void device() {
		// 1 << 20 is 1,048,576 blocks for total, free and available space, so the storage reports
		// room for the downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// A running-task list with FileCategoryActivity on top makes ActivityManager report the
		// app as being in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), FileCategoryActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Before
	public void start() throws Exception {
		device();
		InetAddress address = InetAddress.getByName("127.0.0.3");
		// Port 0 takes a free port; the 200 ms timeout lets receive() get back to stepping the app
		// between reads.
		peer = new DatagramSocket(0, address);
		peer.setSoTimeout(200);
		web = HttpServer.create(new InetSocketAddress(address, 0), 0);
		web.createContext("/", exchange -> {
			// substring(1) drops the leading slash, so "/n.md" looks up "n.md"; an unknown name
			// gets a 404, and length -1 sends no body.
			byte[] body = served.get(exchange.getRequestURI().getPath().substring(1));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		web.start();
		host.launch();
		assertTrue(host.until(() -> host.top() != null && host.top().findViewById(R.id.btnStartUse) != null, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		// Waiting for the service as well as the screen means every push arrives once Host has
		// created WSService from its recorded start.
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity && host.service(WSService.class) != null, 10000));
	}

	@After
	public void stop() {
		host.stop();
		web.stop(0);
		peer.close();
	}

	/** The peer serves a file and offers it (1100) as the given user; returns the file's bytes. */
	private byte[] push(String userId, int osid, String name, KeyPair signer) throws Exception {
		// The data is seeded by the name's hash and sized 30000 plus the name's length, so "n.md"
		// always gives the same 30004 bytes.
		byte[] data = new byte[30000 + name.length()];
		new Random(name.hashCode()).nextBytes(data);
		served.put(name, data);
		String url = "http://127.0.0.3:" + web.getAddress().getPort();
		String md5 = "";
		String sign = "";
		if (signer != null) {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(signer.getPrivate());
			// The signature covers userId, url, name and md5 joined in that order, as UTF-8; here
			// md5 is always empty.
			s.update((userId + url + name + md5).getBytes(StandardCharsets.UTF_8));
			sign = Base64.getEncoder().encodeToString(s.sign());
		}
		send(new JSONObject().put("msgid", 1100).put("msgversion", 1).put("userid", userId).put("hostname", "Peer " + userId)
				.put("osid", osid).put("rsname", name).put("rsmd5", md5).put("sign", sign).put("url", url)
				.put("taskid", ++taskId).put("rslen", data.length));
		return data;
	}

	private void send(JSONObject json) throws Exception {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.2"), 10156));
	}

	/** The next message with this id that the app sends to the peer, running the app meanwhile. */
	private JSONObject receive(int msgId) throws Exception {
		// Messages with other ids are dropped; after 15 s it returns null, so the caller fails at
		// its first get.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			host.step();
			DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
			try {
				peer.receive(p);
			} catch (SocketTimeoutException e) {
				continue;
			}
			JSONObject json = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
			if (json.optInt("msgid") == msgId) {
				return json;
			}
		}
		return null;
	}

	private DialogActivity dialog(String name) {
		// screen() is used because the dialog is an activity of its own, started over the tabs.
		assertTrue(host.until(() -> host.screen() instanceof DialogActivity
				&& Host.texts(host.screen()).toString().contains(name), 10000));
		return (DialogActivity) host.screen();
	}

	private static File received(String name) {
		return new File(AppConfig.storageDir + "other/" + name);
	}

	private static List<DeviceInfo> trusted(String userId) {
		// The id is put straight into the where clause; an empty result means the sender was not
		// kept.
		return DaoFactory.getDeviceDao().query("user_id='" + userId + "'");
	}

	@Test
	public void anUntrustedPushAsksAndReceiveDownloadsTheFileAndAnswersOk() throws Exception {
		// osid 1 with no signer is an unsigned phone offer, which this test expects to raise the
		// dialog.
		byte[] data = push("phone-1", 1, "n.md", null);
		DialogActivity dialog = dialog("n.md");
		assertTrue(Host.texts(dialog).toString().contains("Peer phone-1"));
		dialog.findViewById(R.id.btnReceive).performClick();
		JSONObject ack = receive(1101);
		assertEquals("n.md", ack.getString("rsname"));
		// downack 0 marks a download that was taken; clicking Receive rather than Trust leaves no
		// trusted row.
		assertEquals(0, ack.getInt("downack"));
		assertArrayEquals(data, Files.readAllBytes(received("n.md").toPath()));
		assertTrue(trusted("phone-1").isEmpty());
	}

	@Test
	public void trustAndReceiveKeepsTheSenderAsAndroidSoItsNextPushNeedsNoDialog() throws Exception {
		byte[] first = push("phone-2", 1, "t.md", null);
		dialog("t.md").findViewById(R.id.btnTrust).performClick();
		assertEquals(0, receive(1101).getInt("downack"));
		assertArrayEquals(first, Files.readAllBytes(received("t.md").toPath()));

		((TabActivity) host.screen()).getTabHost().setCurrentTab(3);
		host.step();
		// btnAdvanced on the settings tab shows the trust list that is searched below.
		host.top().findViewById(R.id.btnAdvanced).performClick();
		ListView list = host.top().findViewById(R.id.trustList);
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no view to reuse; the last row with the peer's name is
			// kept.
			View v = list.getAdapter().getView(i, null, list);
			row = "Peer phone-2".equals(((TextView) v.findViewById(R.id.txtDeviceName)).getText().toString()) ? v : row;
		}
		assertNotNull(row);
		assertEquals(R.drawable.ad_icon, shadowOf(((ImageView) row.findViewById(R.id.imgDeviceIcon)).getDrawable()).getCreatedFromResId());

		// With the sender now trusted, this offer is acked and saved with no dialog shown.
		byte[] second = push("phone-2", 1, "READ", null);
		JSONObject ack = receive(1101);
		assertEquals("READ", ack.getString("rsname"));
		assertEquals(0, ack.getInt("downack"));
		assertArrayEquals(second, Files.readAllBytes(received("READ").toPath()));
		assertFalse(host.screen() instanceof DialogActivity);
	}

	@Test
	public void rejectAndBackAnswerRefusedOneDialogAfterTheOther() throws Exception {
		push("phone-3", 1, "r.md", null);
		// Both offers are queued; the second dialog is only expected once the first has been
		// answered.
		push("phone-3", 1, "k.md", null);
		dialog("r.md").findViewById(R.id.btnReject).performClick();
		JSONObject ack = receive(1101);
		assertEquals("r.md", ack.getString("rsname"));
		// downack 1 marks a refusal, and the back key answers the same way as Reject.
		assertEquals(1, ack.getInt("downack"));
		dialog("k.md").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ack = receive(1101);
		assertEquals("k.md", ack.getString("rsname"));
		assertEquals(1, ack.getInt("downack"));
		assertFalse(received("r.md").exists() || received("k.md").exists());
		assertTrue(trusted("phone-3").isEmpty());
	}

	@Test
	public void aPcPushDownloadsOnlyWhenItsSignatureVerifiesWithTheKeyItSends() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pc = generator.generateKeyPair();
		String key = Base64.getEncoder().encodeToString(pc.getPublic().getEncoded());

		// The offer is signed with a different key pair, so it cannot verify against the pc key
		// sent later.
		push("pc-1", 0, "s.md", generator.generateKeyPair());
		dialog("s.md").findViewById(R.id.btnReceive).performClick();
		// After Receive on a PC offer the app asks the peer with 1007, and the peer answers with
		// 1008 carrying its public key.
		assertEquals("pc-1", receive(1007).getString("userid"));
		send(new JSONObject().put("msgid", 1008).put("pk", key));
		// downack 2 follows the failed check, and nothing is written.
		assertEquals(2, receive(1101).getInt("downack"));
		assertFalse(received("s.md").exists());

		byte[] data = push("pc-1", 0, "g.md", pc);
		dialog("g.md").findViewById(R.id.btnTrust).performClick();
		assertNotNull(receive(1007));
		send(new JSONObject().put("msgid", 1008).put("pk", key));
		assertEquals(0, receive(1101).getInt("downack"));
		assertArrayEquals(data, Files.readAllBytes(received("g.md").toPath()));
		DeviceInfo stored = trusted("pc-1").get(0);
		// A PC kept through Trust is stored as type 2, with its base64 public key as the uuid.
		assertEquals(2, stored.getType());
		assertEquals(key, stored.getUuid());
	}

	@Test
	public void aSenderKeptWithAKeyIsNotTakenUnsignedWhenItClaimsToBeAPhone() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pc = generator.generateKeyPair();
		DeviceInfo kept = new DeviceInfo();
		kept.setMac("pc-2");
		kept.setUuid(Base64.getEncoder().encodeToString(pc.getPublic().getEncoded()));
		// This row makes pc-2 a sender already kept with a key, before any offer arrives.
		kept.setType(2);
		DaoFactory.getDeviceDao().insert(kept);
		push("pc-2", 1, "u.md", null);
		byte[] data = push("pc-2", 0, "v.md", pc);
		// The first 1101 to arrive is for v.md, so the unsigned u.md offer got no ack before the
		// signed one.
		assertEquals("v.md", receive(1101).getString("rsname"));
		assertArrayEquals(data, Files.readAllBytes(received("v.md").toPath()));
		assertFalse(received("u.md").exists());
	}

	@Test
	public void messagesQueuedTogetherGoOutInTheOrderQueued() throws Exception {
		// This sender is built and filled directly, so the three messages are all queued before it
		// starts.
		UdpSender sender = new UdpSender(NetworkManager.getInstance());
		for (int id = 1301; id <= 1303; id++) {
			BaseMessage m = new BaseMessage();
			m.getJson().put("msgid", id);
			m.setAddress(peer.getLocalAddress());
			m.setPort(peer.getLocalPort());
			sender.enqueue(m);
		}
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
			// Because receive drops other ids, a message sent out of order would be skipped and a
			// later wait would time out with null.
			sender.start(socket);
			for (int id = 1301; id <= 1303; id++) {
				assertNotNull(receive(id));
			}
		}
	}
}
