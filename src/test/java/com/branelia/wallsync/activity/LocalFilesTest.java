/*
 * Robolectric tests that launch the app as a user would, through the guide to the category grid,
 * then into a category's file list, and check the screen, the files on disk, the DAO tables and
 * the app's local HTTP index. Each test writes its own files, opens the grid with grid(), clicks
 * views and calls host.step() so that queued work runs before the asserts. Grid cells are found by
 * their label text. List rows are built through the adapter, where row 0 is the header, so names()
 * starts at 1.
 */
package com.branelia.wallsync.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelia.wallsync.Host;
import com.branelia.wallsync.LoopbackApp;
import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.FileScanner;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.FileRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first tab's category grid and a category's file list: counts, the two tabs, sorting,
 * select mode with share and delete, opening a file, the error-file dialog and the received-file
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class LocalFilesTest {
	/**
	 * One hour in milliseconds. Files are dated a whole number of hours before now so that
	 * newest-first order is fixed: a file at now - HOUR comes before one at now - 2 * HOUR.
	 */
	private static final long HOUR = 3600000;
	private final Host host = new Host();
	private final long now = System.currentTimeMillis();

	/** The storage folder is fixed when the app's classes load, so files of earlier tests stay in it. */
	@Before
	public void emptyStorage() {
		// The folder itself is removed as well; write() recreates any parent folders it needs
		// through mkdirs.
		delete(new File(AppConfig.storageDir));
	}

	/**
	 * Deletes depth-first: children go before their parent because a folder is only removed once
	 * it is empty. listFiles gives null for a plain file or a missing path, which ends the loop.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	@After
	public void stop() {
		// Ends the launched app so the next test starts from a fresh launch.
		host.stop();
	}

	/**
	 * Writes size zero bytes. The time is set only after the stream closes, because writing would
	 * change the modification time again.
	 */
	private static File write(String path, int size, long time) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		f.setLastModified(time);
		return f;
	}

	private static File received(String name, int size, long time) throws Exception {
		// Puts the file in the category subfolder that AppUtils.getFileCategory derives from the
		// name, as the app stores a received file.
		return write(AppConfig.storageDir + AppUtils.getFileCategory(name) + "/" + name, size, time);
	}

	/** Launches as a user does, through the guide, up to the category grid. */
	private GridView grid() {
		// host.until keeps polling until the condition holds or the time runs out; if it runs out,
		// assertTrue fails the test.
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity, 10000));
		return host.top().findViewById(R.id.gridFileCategory);
	}

	/**
	 * Each position's view is built anew with a null convertView, so the lookup does not depend on
	 * which cells are laid out. A missing label fails the test.
	 */
	private static View cell(GridView grid, int name) {
		String text = grid.getContext().getString(name);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (text.equals(((TextView) v.findViewById(R.id.categoryName)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no category " + text);
	}

	private static String count(GridView grid, int name) {
		return ((TextView) cell(grid, name).findViewById(R.id.fileSize)).getText().toString();
	}

	/**
	 * Clicks the matching cell and waits up to five seconds for the list screen.
	 */
	private FileListActivity2 open(GridView grid, int name) {
		cell(grid, name).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileListActivity2, 5000));
		return (FileListActivity2) host.top();
	}

	private static ListView list(FileListActivity2 a) {
		return a.findViewById(R.id.fileList);
	}

	/** Row i as the list's adapter gives it; row 0 is the header. */
	private static View row(FileListActivity2 a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static List<String> names(FileListActivity2 a) {
		List<String> out = new ArrayList<>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < list(a).getAdapter().getCount(); i++) {
			out.add(((TextView) row(a, i).findViewById(R.id.txtFileName)).getText().toString());
		}
		return out;
	}

	private static View row(FileListActivity2 a, String name) {
		// If the name is missing, indexOf gives -1 and this returns row 0, the header.
		return row(a, names(a).indexOf(name) + 1);
	}

	private static boolean sharedPoint(View row) {
		// The dot counts as shared only when its drawable was created from the blue point
		// resource.
		return shadowOf(((ImageView) row.findViewById(R.id.imgPoint)).getDrawable()).getCreatedFromResId() == R.drawable.icon_blue_point;
	}

	private void selectAll(FileListActivity2 a) {
		// The screen's btnOpt turns on select mode, which shows the select-all icon in the header
		// row.
		a.findViewById(R.id.btnOpt).performClick();
		row(a, 0).findViewById(R.id.iv_selectall).performClick();
		host.step();
	}

	private void confirm() {
		// Takes the newest dialog, requires that it is showing, then presses its positive button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
	}

	private static String httpIndex() throws Exception {
		// Reads the whole body of the app's HTTP index page at serverPort and decodes it as UTF-8.
		return new String(new URL("http://127.0.0.2:" + AppConfig.serverPort + "/").openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void imageFilesAreCountedListedSharedAndDeleted() throws Exception {
		File a = received("a.jpg", 1000, now - 2 * HOUR);
		File b = received("b.png", 3000, now - HOUR);
		// A record file in crashDir named after a.jpg; the next line writes its text into the
		// empty file.
		File md5 = write(AppConfig.crashDir + "a.txt", 0, now);
		new FileOutputStream(md5).write("k=1000".getBytes());
		// c.jpg sits outside the app's storage and is known to the app only through the media
		// store row that Host.scanned adds.
		File c = write(Environment.getExternalStorageDirectory() + "/DCIM/c.jpg", 400000, now - 3 * HOUR);
		Host.scanned(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c);

		GridView grid = grid();
		// The count is 3: two files in the app's storage plus the scanned DCIM image.
		assertEquals("3", count(grid, R.string.image));
		FileListActivity2 list = open(grid, R.string.image);
		// The first tab shows only the app's own files, newest first: b.png (now - HOUR) before
		// a.jpg (now - 2 * HOUR).
		assertEquals(Arrays.asList("b.png", "a.jpg"), names(list));

		selectAll(list);
		list.findViewById(R.id.areaShareOpt).performClick();
		host.step();
		assertTrue(sharedPoint(row(list, 1)) && sharedPoint(row(list, 2)));
		assertEquals(2, DaoFactory.getFileRecordDao().query("file_type=3").size());
		String index = httpIndex();
		assertTrue(index, index.contains("a.jpg") && index.contains("b.png"));

		selectAll(list);
		list.findViewById(R.id.areaDelOpt).performClick();
		confirm();
		// Deleting a.jpg also removes its record file in crashDir.
		assertFalse(a.exists() || b.exists() || md5.exists());
		assertEquals(0, DaoFactory.getFileTransferDao().query("file_type=3").size());
		assertEquals(0, DaoFactory.getFileRecordDao().query("file_type=3").size());

		// The other tab lists the media store image.
		list.findViewById(R.id.btnReceived).performClick();
		assertEquals(Arrays.asList("c.jpg"), names(list));
		selectAll(list);
		list.findViewById(R.id.areaDelOpt).performClick();
		confirm();
		assertFalse(c.exists());
		assertEquals(0, DaoFactory.getMediaDao().countByType(3));

		list.findViewById(R.id.btnReturn).performClick();
		assertTrue(host.until(() -> host.top() instanceof FileCategoryActivity, 5000));
		// Once the list closes, the grid shows the new count.
		assertEquals("0", count(host.top().findViewById(R.id.gridFileCategory), R.string.image));
	}

	@Test
	public void listStartsByTimeAndEachSortButtonReordersIt() throws Exception {
		received("a.jpg", 2000, now - 3 * HOUR);
		received("b.png", 1000, now - HOUR);
		received("c.gif", 3000, now - 2 * HOUR);
		FileListActivity2 list = open(grid(), R.string.image);
		assertEquals(Arrays.asList("b.png", "c.gif", "a.jpg"), names(list));
		list.findViewById(R.id.btnOpt).performClick();
		// Shares only a.jpg, so the share order below has one shared file to move.
		row(list, "a.jpg").findViewById(R.id.checkBox).performClick();
		list.findViewById(R.id.areaShareOpt).performClick();
		host.step();

		// Buttons and expected orders are paired by index. bt_ab sorts by name; bt_file gives c,
		// a, b, which is largest first (3000, 2000, 1000); bt_share puts the shared a.jpg first;
		// bt_time restores newest first.
		int[] buttons = {R.id.bt_ab, R.id.bt_file, R.id.bt_share, R.id.bt_time};
		String[][] orders = {{"a.jpg", "b.png", "c.gif"}, {"c.gif", "a.jpg", "b.png"}, {"a.jpg", "c.gif", "b.png"},
				{"b.png", "c.gif", "a.jpg"}};
		for (int i = 0; i < buttons.length; i++) {
			row(list, 0).findViewById(buttons[i]).performClick();
			host.step();
			assertEquals(Arrays.asList(orders[i]), names(list));
		}
	}

	@Test
	public void selectAllOfSharedFilesOffersCancelAndCancelsTheShare() throws Exception {
		received("a.jpg", 1000, now - 2 * HOUR);
		received("b.png", 1000, now - HOUR);
		FileListActivity2 list = open(grid(), R.string.image);
		// The action label reads share while the selection is unshared and cancel once every
		// selected file is shared.
		TextView action = list.findViewById(R.id.txt);
		selectAll(list);
		assertEquals(list.getString(R.string.share), action.getText().toString());
		list.findViewById(R.id.areaShareOpt).performClick();
		host.step();
		assertEquals(2, DaoFactory.getFileRecordDao().query("file_type=3").size());

		selectAll(list);
		assertEquals(list.getString(R.string.cancel), action.getText().toString());
		list.findViewById(R.id.areaShareOpt).performClick();
		host.step();
		assertEquals(0, DaoFactory.getFileRecordDao().query("file_type=3").size());
		assertFalse(sharedPoint(row(list, 1)) || sharedPoint(row(list, 2)));
	}

	@Test
	public void installedAppsAreNotDeletedFromTheOwnFilesTab() {
		FileListActivity2 list = open(grid(), R.string.software);
		List<String> apps = names(list);
		// The installed-apps list is not empty on this host, so select all picks at least one app.
		assertFalse(apps.isEmpty());
		selectAll(list);
		list.findViewById(R.id.areaDelOpt).performClick();
		host.step();
		assertEquals(list.getString(R.string.local_apk_cant_del),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// No file was removed: a toast stands in for the confirm dialog, and the list keeps every
		// name.
		assertEquals(apps, names(list));
	}

	@Test
	public void openSendsAViewIntentWithTheFileAndItsType() throws Exception {
		File a = received("a.jpg", 1000, now);
		FileListActivity2 list = open(grid(), R.string.image);
		// This btnOpt is the row's own button, not the screen's; on an image row it opens the
		// file.
		row(list, "a.jpg").findViewById(R.id.btnOpt).performClick();
		host.step();
		// The newest external intent is a chooser, and the actual view intent is carried in its
		// EXTRA_INTENT.
		Intent chooser = host.external.get(host.external.size() - 1);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(a), view.getData());
		assertEquals("image/jpeg", view.getType());
	}

	@Test
	public void anApkThatDoesNotParseIsOfferedForDeleteUnderItsOwnName() throws Exception {
		File apk = received("x(1).apk", 100, now);
		File record = write(AppConfig.crashDir + "x(1).txt", 1, now);
		FileListActivity2 list = open(grid(), R.string.software);
		String shown = null;
		for (String name : names(list)) {
			// Keeps the last name that starts with the file name plus "(". It stays null if no
			// name matches, and then row() returns the header.
			shown = name.startsWith("x(1).apk(") ? name : shown;
		}
		row(list, shown).findViewById(R.id.btnOpt).performClick();
		// On this row the button leads to a delete confirmation.
		confirm();
		assertFalse(apk.exists() || record.exists());
		assertFalse(names(list).contains(shown));
	}

	@Test
	public void theReceivedFileNotificationOpensTheListWithTheFile() throws Exception {
		File a = received("a.jpg", 1000, now);
		grid();
		AppUtils.showReceivedNotification(a);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Sends the notification's pending intent as a tap would.
		n.contentIntent.send();
		assertTrue(host.until(() -> host.top() instanceof FileListActivity2, 5000));
		FileListActivity2 list = (FileListActivity2) host.top();
		// The empty-state area is hidden because the list holds the received file.
		assertEquals(View.GONE, list.findViewById(R.id.area_no_file).getVisibility());
		assertEquals(View.VISIBLE, list(list).getVisibility());
		assertEquals(Arrays.asList("a.jpg"), names(list));
	}

	@Test
	public void anUnfinishedApkShowsTheGreyIcon() throws Exception {
		received("y.apk", 100, now);
		// Adds a cache entry for y.apk; an APK listed there gets the grey icon.
		Md5RecordStore.appendToCache("http://127.0.0.1:7777=1000=", "y.apk");
		FileListActivity2 list = open(grid(), R.string.software);
		ImageView icon = row(list, "y.apk").findViewById(R.id.imgFile);
		assertEquals(R.drawable.android_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsDrawnAgainAddNoFileTwice() throws Exception {
		received("a.jpg", 1000, now);
		FileListActivity2 list = open(grid(), R.string.image);
		names(list);
		// Drawing the rows a second time must not add to boundFiles.
		int bound = list.boundFiles.size();
		names(list);
		assertEquals(bound, list.boundFiles.size());
	}

	@Test
	public void theItemAtARowIsTheFileThatTheRowShows() throws Exception {
		received("a.jpg", 1000, now);
		FileListActivity2 list = open(grid(), R.string.image);
		// Item positions match row positions, so item 1 is the first file and the header sits at
		// 0.
		assertEquals("a.jpg", ((FileRecord) list(list).getAdapter().getItem(1)).getFileName());
	}

	@Test
	public void aReceivedAppFileWithoutADotIsListed() throws Exception {
		// Written straight into the software folder, with no extension to derive a category from.
		write(AppConfig.storageDir + "software/setup", 100, now);
		assertEquals(Arrays.asList("setup"), names(open(grid(), R.string.software)));
	}

	@Test
	public void otherFolderScanListsANameWithoutADot() throws Exception {
		File readme = write(FileScanner.categoryDir(0) + "/README", 10, now);
		// A scan of category 0's folder must keep a name that has no dot.
		List files = FileScanner.scanFolder(new ArrayList(), readme.getParent(), 0);
		assertEquals(1, files.size());
	}
}
