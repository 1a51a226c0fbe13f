package com.branelia.wallsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branelia.wallsync.activity.FileCategoryActivity2;
import com.branelia.wallsync.activity.FileListActivity1;
import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.activity.WSTabActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.server.SharedPathMap;
import com.branelia.wallsync.transfer.FileRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Browsing a nearby device's shared files and downloading them, with the app as its own peer: the
 * files are shared from outside storageDir as the local list's share button stores them, and the
 * device tab shows this device itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class BrowseDownloadTest {
	private final Host host = new Host();

	@After
	public void stop() {
		host.stop();
	}

	/** A file of random bytes outside storageDir, shared as the local list's share button does. */
	private static byte[] share(String name, int size) throws IOException {
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		FileRecord record = AppUtils.createFileItem(file, 6);
		record.setPriority(2);
		DaoFactory.getFileRecordDao().insert(record);
		// No download record of the name yet: crashDir outlives a test and keys records by base
		// name, so another test's first.mp4 would be read as first.txt's source and resume point.
		Md5RecordStore.deleteCacheFile(name);
		return data;
	}

	private View text(int id, String text) {
		return Host.find(host.top().getWindow().getDecorView(), v -> v.getId() == id && v.isShown()
				&& (text == null ? ((TextView) v).length() > 0 : text.equals(((TextView) v).getText().toString())));
	}

	/** The download button of the file's row. */
	private TextView button(String name) {
		View row = text(R.id.txtFileName, name);
		while (row != null && !(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row == null ? null : (TextView) row.findViewById(R.id.btnOpt);
	}

	private String label(String name) {
		TextView b = button(name);
		return b == null ? null : b.getText().toString();
	}

	private FileRecord row(String name) {
		ListView list = (ListView) host.top().findViewById(R.id.fileList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FileRecord r = (FileRecord) list.getAdapter().getItem(i);
			if (name.equals(r.getFileName())) {
				return r;
			}
		}
		return null;
	}

	private static List<String> toasts() {
		List<String> out = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			out.add(((TextView) t.getView().findViewById(R.id.txtToast)).getText().toString());
		}
		return out;
	}

	private static byte[] saved(String name) throws IOException {
		File f = new File(AppUtils.getSavePath(name));
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static byte[] savedOrNull(String name) {
		try {
			return saved(name);
		} catch (IOException e) {
			return null;
		}
	}

	/** The category that openDocuments opens: the documents, unless a test names another. */
	private String categoryName = "文档";

	/** The document entry of the device's category grid. */
	private View category() {
		View item = text(R.id.categoryName, categoryName);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		return item;
	}

	/** From the launcher to the device's document list, as a user goes there. */
	private void openDocuments(String count) {
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.screen() instanceof WSTabActivity, 10000));
		((TabActivity) host.screen()).getTabHost().setCurrentTab(1);
		host.step();
		assertTrue(host.until(() -> text(R.id.txtDeviceName, null) != null, 15000));
		// The sweep of 127.0.0.x reaches this socket 254 times, and its answers overflow the
		// socket's buffer until the 4 s search is over: only then is a lost 1200 or 1201 unlikely.
		host.run(4000);
		((View) text(R.id.txtDeviceName, null).getParent()).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity2 && text(R.id.categoryName, categoryName) != null, 10000));
		assertTrue(host.until(() -> count.equals(((TextView) category().findViewById(R.id.fileSize)).getText().toString()), 10000));
		category().performClick();
		assertTrue(host.until(() -> host.top() instanceof FileListActivity1 && text(R.id.txtFileName, null) != null, 10000));
	}

	@Test
	public void deviceListsSharedFilesAndDownloadArrivesByteIdentical() throws Exception {
		byte[] data = share("report.txt", 50000);
		openDocuments("1");
		assertEquals("下载", label("report.txt"));

		button("report.txt").performClick();
		assertTrue(host.until(() -> "打开".equals(label("report.txt")), 10000));
		assertArrayEquals(data, saved("report.txt"));
		assertTrue(toasts().contains("report.txt 下载完成"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.until(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 2000));
		assertEquals("report.txt 接收完成", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void secondTapWhileOneRunsWaitsAndStartsWhenTheFirstEnds() throws Exception {
		byte[] first = share("first.txt", 100000);
		byte[] second = share("second.txt", 20000);
		openDocuments("2");
		button("first.txt").performClick();
		// The main looper runs one task at a time until the first row has shown its progress twice.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<Integer> shown = new ArrayList<>();
		long end = System.currentTimeMillis() + 10000;
		while (shown.size() < 2 && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			int p = row("first.txt").getProgress();
			if (p > 0 && p < 100 && !shown.contains(p)) {
				shown.add(p);
			}
		}
		assertEquals(2, shown.size());

		button("second.txt").performClick();
		assertEquals("等待下载", toasts().get(toasts().size() - 1));
		assertEquals(null, saved("second.txt"));
		assertTrue(host.until(() -> "打开".equals(label("first.txt")) && "打开".equals(label("second.txt")), 10000));
		assertArrayEquals(first, saved("first.txt"));
		assertArrayEquals(second, saved("second.txt"));
		assertTrue(AppConfig.finishedList.isEmpty());
	}

	@Test
	public void tapOnARunningDownloadCancelsIt() throws Exception {
		share("stop.txt", 50000);
		openDocuments("1");
		// The peer is slow to answer: its lookup of the shared file waits while this holds the map.
		synchronized (SharedPathMap.paths) {
			button("stop.txt").performClick();
			assertTrue(host.until(() -> !AppUtils.downloadingUrls.isEmpty(), 10000));
			host.run(300);
			assertEquals("取消", label("stop.txt"));
			button("stop.txt").performClick();
		}
		assertTrue(host.until(() -> toasts().contains("stop.txt下载失败(已取消)"), 10000));
		assertEquals("下载", label("stop.txt"));
		assertEquals(0, saved("stop.txt").length);
	}

	/**
	 * A shared file of 60000 bytes whose earlier download from source stopped after 20000: the part
	 * on disk and the record that the download keeps in crashDir (source, total, written).
	 */
	private byte[] interrupted(String name, String source) throws Exception {
		byte[] data = share(name, 60000);
		Files.write(new File(AppUtils.getSavePath(name)).toPath(), Arrays.copyOf(data, 20000));
		Md5RecordStore.appendToCache(source + "=", name);
		Md5RecordStore.appendToCache("60000=", name);
		Md5RecordStore.appendToCache("20000=", name);
		return data;
	}

	@Test
	public void interruptedDownloadResumesWithARangeRequest() throws Exception {
		byte[] data = interrupted("resume.txt", "http://127.0.0.1:" + AppConfig.serverPort);
		openDocuments("1");

		button("resume.txt").performClick();
		assertTrue(host.until(() -> "打开".equals(label("resume.txt")), 10000));
		assertArrayEquals(data, saved("resume.txt"));
		// The peer answered a Range request from byte 20000 with the last 40000 bytes.
		List<String> record = Arrays.asList(Md5RecordStore.readCacheEntry("resume.txt"));
		assertEquals(Arrays.asList("60000", "20000", "40000", "60000"), record.subList(1, record.size()));
	}

	@Test
	public void failedDownloadOffersRetryOrDeleteOfItsRecord() throws Exception {
		byte[] data = share("again.txt", 30000);
		share("drop.txt", 30000);
		openDocuments("2");
		// No free space: each download fails and its row asks to download again or cancel.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 0, 0);
		button("again.txt").performClick();
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		button("drop.txt").performClick();
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != again, 10000));
		AlertDialog drop = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(toasts().contains("again.txt存储空间不足，导致文件传输失败"));
		String dropPath = AppUtils.getSavePath("drop.txt");
		assertTrue(host.until(() -> DaoFactory.getFileTransferDao().findByPath(dropPath) != null
				&& DaoFactory.getFileTransferDao().findByPath(dropPath).getState() == 2, 10000));

		drop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.step();
		assertEquals(null, DaoFactory.getFileTransferDao().findByPath(dropPath));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String againPath = AppUtils.getSavePath("again.txt");
		assertTrue(host.until(() -> Arrays.equals(data, savedOrNull("again.txt"))
				&& DaoFactory.getFileTransferDao().findByPath(againPath).getState() == 0, 10000));
	}

	@Test
	public void aPausedDownloadOfAnAppShowsTheGreyIcon() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
		Files.write(apk.toPath(), new byte[1000]);
		DaoFactory.getFileRecordDao().insert(AppUtils.createFileItem(apk, 2));
		FileRecord paused = AppUtils.createFileItem(apk, 2);
		paused.setState(2);
		DaoFactory.getFileTransferDao().insert(paused);
		categoryName = "软件";
		openDocuments("1");
		View row = text(R.id.txtFileName, "game.apk");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ImageView icon = row.findViewById(R.id.imgFile);
		assertEquals(R.drawable.android_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void resumeAfterTheDeviceMovedFetchesFromItsNewAddress() throws Exception {
		// The first 20000 bytes came from the device at an address where it answers no more.
		byte[] data = interrupted("moved.txt", "http://127.0.0.1:1");
		openDocuments("1");
		button("moved.txt").performClick();
		assertTrue(host.until(() -> "打开".equals(label("moved.txt")), 10000));
		assertArrayEquals(data, saved("moved.txt"));
	}

	@Test
	public void aNameWithoutARecordReadsAsNoRecordAfterAnotherNamesRecord() {
		Md5RecordStore.deleteCacheFile("read.txt");
		Md5RecordStore.deleteCacheFile("unread.txt");
		Md5RecordStore.appendToCache("http://peer=总=", "read.txt");
		assertTrue(Md5RecordStore.hasTotalEntry("read.txt"));
		assertFalse(Md5RecordStore.hasTotalEntry("unread.txt"));
		assertEquals("http://peer", Md5RecordStore.readCacheEntry("read.txt")[0]);
		assertNull(Md5RecordStore.readCacheEntry("unread.txt"));
	}
}
