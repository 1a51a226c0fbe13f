/*
 * Tests the share server on serverPort as a browser would use it: the index page listing shared
 * files and the page's own web files, downloads with an md5 header, Range requests, a folder as a
 * zip, and 404. share() writes a file under storageDir/shared and records it through the file
 * record dao, which is what the index reads. get() opens a connection with an optional Range and
 * forces the request, and body() reads whichever stream the status calls for. The last test calls
 * PartialFileEntity directly, without the server.
 */
package com.branelia.wallsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.branelia.wallsync.activity.GuideActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.PartialFileEntity;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.transfer.FileRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A computer's browser at http://device:7777/: the index of the shared files with the page's own
 * web files, each file by its link (whole or from a Range offset), a folder as a zip, 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackApp.class)
public class WebShareTest {

	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		host.stop();
	}

	/** A file on the device, shared as the local list's share stores it. */
	private static byte[] share(String name, int type, String text) throws IOException {
		// storageDir plus "shared" is used as the parent folder, so storageDir must end with a
		// separator.
		File file = new File(AppConfig.storageDir + "shared", name);
		file.getParentFile().mkdirs();
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), bytes);
		FileRecord record = new FileRecord();
		record.setFileName(name);
		record.setFilePath(file.getAbsolutePath());
		record.setFileSize(bytes.length);
		record.setFileType(type);
		// The record's time is the file's modification time.
		record.setTime(file.lastModified());
		DaoFactory.getInstance().getFileRecordDao().insert(record);
		return bytes;
	}

	private void startService() {
		app.startService(new Intent(app, WSService.class));
		assertTrue(host.until(() -> host.service(WSService.class) != null, 5000));
	}

	private static HttpURLConnection get(String path, String range) {
		try {
			// getResponseCode forces the request, and IOException is wrapped as unchecked, so get
			// and status can be used inside the lambdas given to until().
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppConfig.serverPort + path).openConnection();
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			c.getResponseCode();
			return c;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int status(String path) {
		try {
			return get(path, null).getResponseCode();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] body(HttpURLConnection c) throws IOException {
		// HttpURLConnection throws from getInputStream when the status is 400 or above, so error
		// bodies are read from getErrorStream.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	private byte[] asset(String path) throws IOException {
		// The page's web files are packaged as assets under webres, and the server must return
		// them byte for byte.
		try (InputStream in = app.getAssets().open("webres/" + path)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void indexListsSharedFileWithItsWebFilesAndTheLinkGivesBytesWithRecordedMd5() throws Exception {
		byte[] bytes = share("my photo.jpg", 3, "the photo's bytes");
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof GuideActivity, 10000));
		host.top().findViewById(R.id.btnStartUse).performClick();
		assertTrue(host.until(() -> host.service(WSService.class) != null, 10000));

		String page = new String(body(get("/", null)), StandardCharsets.UTF_8);
		// DOTALL lets .*? cross line breaks; being non-greedy, it captures the first link after
		// the file's name. The captured href is relative and is later prefixed with "/".
		Matcher link = Pattern.compile("my photo\\.jpg</div>.*?<a href=\"([^\"]+)\"><div class=\"dl\">", Pattern.DOTALL).matcher(page);
		assertTrue(page, link.find());
		for (String res : new String[] {"css/tb_helper.css", "js/tb_helper.js", "images/itemh0.png", "images/item1.png"}) {
			// Each web file must be referenced under .webres/, followed by a closing quote.
			assertTrue(res, page.contains(".webres/" + res + "\""));
			assertTrue(res, host.until(() -> status("/.webres/" + res) == 200, 10000));
			assertArrayEquals(res, asset(res), body(get("/.webres/" + res, null)));
		}

		assertArrayEquals(bytes, body(get("/" + link.group(1), null)));
		// BigInteger drops leading zeros, so %032x pads the digest back to 32 hex digits; the
		// header is then compared ignoring case.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		assertTrue(host.until(() -> md5.equalsIgnoreCase(get("/" + link.group(1), null).getHeaderField("md5")), 5000));
	}

	@Test
	public void rangeRequestGivesTheFileFromTheOffset() throws Exception {
		share("song.mp3", 5, "0123456789");
		startService();
		// An open-ended range bytes=4- gives everything from offset 4 of "0123456789", which is
		// "456789".
		assertEquals("456789", new String(body(get("/song.mp3", "bytes=4-")), StandardCharsets.UTF_8));
	}

	@Test
	public void folderPathWithZipSuffixGivesTheFolderAsZip() throws Exception {
		File folder = new File(AppConfig.storageDir + "album");
		folder.mkdirs();
		Files.write(new File(folder, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
		startService();
		Map<String, String> files = new HashMap<>();
		// The folder path followed by /.zip asks for the whole folder as one zip archive.
		try (ZipInputStream zip = new ZipInputStream(get("/album/.zip", null).getInputStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				// Directory entries are skipped; file entry names keep the folder prefix, as in
				// album/a.txt.
				if (!e.isDirectory()) {
					files.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		Map<String, String> expected = new HashMap<>();
		expected.put("album/a.txt", "first");
		expected.put("album/b.txt", "second");
		assertEquals(expected, files);
	}

	@Test
	public void unknownNameGives404() throws Exception {
		startService();
		assertEquals(404, status("/no-such-file.txt"));
	}

	@Test
	public void boundedRangeIsAnsweredAsPartialContentWithItsRange() throws Exception {
		share("clip.mp3", 5, "0123456789");
		startService();
		HttpURLConnection c = get("/clip.mp3", "bytes=2-5");
		// The range is inclusive: bytes=2-5 gives four bytes, "2345", with status 206 and
		// Content-Range showing the total of 10.
		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 2-5/10", c.getHeaderField("Content-Range"));
		assertEquals("2345", new String(body(c), StandardCharsets.UTF_8));
	}

	@Test
	public void partialEntityWritesNoMoreThanItsContentLength() throws Exception {
		share("part.txt", 6, "0123456789");
		// The entity is built on the shared part.txt with the values 2 and 6; the bytes it writes
		// must equal its own getContentLength.
		PartialFileEntity entity = new PartialFileEntity(new File(AppConfig.storageDir + "shared", "part.txt"), "text/plain", 2, 6, "part.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(entity.getContentLength(), out.size());
	}
}
