/*
 * Tests sending local files to peer devices, with the app acting as its own peer, so each offer it
 * makes comes back to it as a download into its storage folder. The static helpers create videos
 * with repeatable random content, put the app's own id on the trust list and locate the received
 * copies. The first test drives the UI through category, file list, selection, device picker and
 * send. It then checks that the second file's transfer record appears only after the first file is
 * complete. The second test feeds NetworkManager's queues directly for two devices and releases
 * one device's next file with a UDP acknowledgement, and the third checks the file server's 404.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.branelia.wallsync.activity.FileCategoryActivity;
import com.branelia.wallsync.activity.FileListActivity2;
import com.branelia.wallsync.activity.ReceiveDeviceListActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.FileRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * Issue 5: selected local files are offered to checked devices, one file per device at a time;
 * here the app is its own peer and trusts itself, so it downloads what it offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class SendFilesTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own Host, which stop()
	 * ends afterwards.
	 */
	private final Host host = new Host();

	@Before
	public void device() {
		// Reuses ReceiveFilesTest's static device setup before every test, so both test classes
		// start from the same device state.
		ReceiveFilesTest.device();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** A video on the device's storage, with the row that the media scanner gives it. */
	static File video(String name, int size) throws Exception {
		// The file goes in the Movies folder of external storage; mkdirs creates that folder the
		// first time and does nothing once it exists.
		File f = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeding Random with the size gives the same bytes on every run for a given size, so sent
		// and received copies can be compared byte for byte.
		new Random(size).nextBytes(data);
		Files.write(f.toPath(), data);
		// Registers the file under the video content URI as the media scanner would, so the app's
		// video category can list it.
		Host.scanned(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f);
		return f;
	}

	static View text(View root, String s) {
		// Walks the view tree under root for a TextView whose whole text equals s; callers treat a
		// null result as not found.
		return Host.find(root, v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
	}

	/** The app as its own peer: its own id on the trust list. */
	static void trustSelf() {
		// A device record carrying the app's own deviceId and name, so the app finds itself among
		// its trusted devices and accepts its own offers.
		DeviceInfo self = new DeviceInfo();
		self.setMac(AppUtils.deviceId);
		self.setDeviceName(AppUtils.deviceName);
		self.setType(1);
		DaoFactory.getDeviceDao().insert(self);
	}

	static File received(String name) {
		// storageDir is concatenated without a separator, so it must end with one; received videos
		// are expected in its video subfolder.
		return new File(AppConfig.storageDir + "video/" + name);
	}

	@Test
	public void twoSelectedFilesGoToTheCheckedDeviceOneAfterTheOther() throws Exception {
		// Nothing received yet (the storage folder outlives a test).
		for (File f : new File(AppConfig.storageDir + "video").listFiles(f -> !f.getName().startsWith("."))) {
			f.delete();
		}
		// 6 << 20 is 6 × 1,048,576 = 6,291,456 bytes, far larger than the second file's 70000, so
		// the first transfer leaves time in which an early offer of the second could be seen.
		File firstVideo = video("first.mp4", 6 << 20);
		File secondVideo = video("second.mp4", 70000);
		host.launch();
		assertTrue(host.until(() -> host.top() != null && host.top().findViewById(R.id.btnStartUse) != null, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity, 10000));
		trustSelf();

		// The category label is read from the string resource, so the match holds in whatever
		// language the resources give.
		String videoName = host.top().getString(R.string.video);
		assertTrue(host.until(() -> text(host.top().getWindow().getDecorView(), videoName) != null, 5000));
		((View) text(host.top().getWindow().getDecorView(), videoName).getParent()).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileListActivity2, 5000));
		FileListActivity2 list = (FileListActivity2) host.top();
		// The options button opens the selection mode; step gives the app a turn to apply the
		// click before the rows are read.
		list.findViewById(R.id.btnOpt).performClick();
		host.step();
		// The two rows as the user scrolls to them (row 0 is the list's header).
		ListView files = list.findViewById(R.id.fileList);
		for (int i = 1; i < files.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter build each row fresh, so rows are read
			// through the adapter rather than from the ListView's laid-out children.
			View row = files.getAdapter().getView(i, null, files);
			if (text(row, "first.mp4") != null || text(row, "second.mp4") != null) {
				// Only the rows for the two test videos get their CheckBox clicked; every other
				// row stays unchecked.
				Host.find(row, c -> c instanceof CheckBox).performClick();
			}
		}
		list.findViewById(R.id.areaSendOpt).performClick();
		assertTrue(host.until(() -> host.top() instanceof ReceiveDeviceListActivity, 5000));
		ReceiveDeviceListActivity picker = (ReceiveDeviceListActivity) host.top();
		// A visible CheckBox in the device list means the app has discovered itself as a device.
		assertTrue(host.until(() -> Host.find(picker.findViewById(R.id.deviceList),
				v -> v instanceof CheckBox && v.getVisibility() == View.VISIBLE) != null, 10000));
		// Once a device is listed, the empty-list notice must be hidden.
		assertEquals(View.GONE, picker.findViewById(R.id.area_no_device).getVisibility());
		// The sweep's 254 answers to itself overflow the socket's buffer until the search is over.
		host.run(4000);
		Host.find(picker.findViewById(R.id.deviceList), v -> v instanceof CheckBox && v.getVisibility() == View.VISIBLE).performClick();
		picker.findViewById(R.id.btnSend).performClick();
		// Sending closes the picker and brings back the same list activity, whose options area
		// must now be hidden.
		assertTrue(host.until(() -> host.top() == list, 5000));
		assertEquals(View.GONE, list.findViewById(R.id.areaOpt).getVisibility());

		// The second file is offered (its transfer record appears) only after the first arrived.
		boolean[] early = new boolean[1];
		assertTrue(host.until(() -> {
			// On each poll, the second file's record is looked up by its received path; if it
			// exists while the first copy is still short of 6,291,456 bytes, the offer came early.
			FileRecord second = DaoFactory.getFileTransferDao().findByPath(received("second.mp4").getPath());
			if (second != null && received("first.mp4").length() != 6 << 20) {
				early[0] = true;
			}
			// The wait ends only when both received files have their full sizes.
			return received("second.mp4").length() == 70000 && received("first.mp4").length() == 6 << 20;
		}, 20000));
		assertFalse("second offered before the first arrived", early[0]);
		assertArrayEquals(Files.readAllBytes(firstVideo.toPath()), Files.readAllBytes(received("first.mp4").toPath()));
		assertArrayEquals(Files.readAllBytes(secondVideo.toPath()), Files.readAllBytes(received("second.mp4").toPath()));
	}

	private void startService() {
		// Starts WSService directly, without the UI, and lets the app run one step so the service
		// comes up.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), WSService.class));
		host.step();
	}

	/**
	 * A transfer record holding a local file's name, path and current length, as queueTransfer
	 * takes it.
	 */
	private static FileRecord record(File f) {
		FileRecord r = new FileRecord();
		r.setFileName(f.getName());
		r.setFilePath(f.getPath());
		r.setFileSize(f.length());
		r.setFileType(4);
		return r;
	}

	@Test
	public void eachDeviceHasItsOwnQueueWhoseNextFileWaitsForThatDevicesAnswer() throws Exception {
		startService();
		trustSelf();
		// Two devices, x and y, whose offers reach this app (their address); it plays both.
		DeviceInfo x = new DeviceInfo();
		// The nanoTime suffix gives each run macs that differ from any earlier ones.
		x.setMac("x-" + System.nanoTime());
		// Both devices point at loopback, so every offer made to x or y reaches this same app.
		x.setIp("127.0.0.1");
		DeviceInfo y = new DeviceInfo();
		y.setMac("y-" + System.nanoTime());
		y.setIp("127.0.0.1");
		// x gets two files and y one; each device's queue sends its next file only after that
		// device answers.
		NetworkManager.getInstance().queueTransfer(x, record(video("x1.mp4", 40000)));
		NetworkManager.getInstance().queueTransfer(x, record(video("x2.mp4", 40001)));
		NetworkManager.getInstance().queueTransfer(y, record(video("y1.mp4", 40002)));

		// x1 and y1 both arrive without any answer, so y's file does not wait behind x's queue.
		assertTrue(host.until(() -> received("x1.mp4").length() == 40000 && received("y1.mp4").length() == 40002, 10000));
		// One more second without an answer from x must still leave x2 unsent.
		host.run(1000);
		assertFalse(received("x2.mp4").exists());
		try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.3"))) {
			byte[] ack = new JSONObject().put("msgid", 1101).put("userid", x.getMac()).put("downack", 0).toString().getBytes("utf-8");
			device.send(new DatagramPacket(ack, ack.length, InetAddress.getByName("127.0.0.2"), 10156));
		}
		assertTrue(host.until(() -> received("x2.mp4").length() == 40001, 10000));
	}

	@Test
	public void theServerAnswers404ForANameItWasNotGiven() throws Exception {
		startService();
		// The name was never shared, so the server on port 7777 has nothing to serve;
		// getResponseCode returns 404 rather than throwing.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.2:7777/nothing.mp4").openConnection();
		assertEquals(404, c.getResponseCode());
	}
}
