package com.branelia.wallsync.net;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.branelia.wallsync.files.HttpRequestHolder;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.transfer.TransferStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Timer;

/**
 * Writes one download stream to storageDir/<category>/<name>. The result code goes into the
 * returned TransferStats: 0 ok, 1 no stream (or the connection broke), 2 wifi lost, 3 no SD
 * card, 4 no space, 5 over 4 GB, -1 cancelled (running cleared by NetworkManager.cancelRequest).
 */
public final class DownloadWorker {
	/** The largest file a FAT32 card holds. */
	private static final long MAX_FILE_SIZE = 0xFFFFFFFFL;

	public volatile boolean running = true;
	OutputStream outputStream;
	/** Time of the last write, and of the last SpeedSampleTask sample. */
	long currentTime;
	long lastTime;
	/** Seconds between the last two samples that saw data arrive; 0 when nothing arrived. */
	long elapsedSeconds;

	/**
	 * pos is the byte the request started from (a Range request when above 0): the file is cut
	 * to pos and the stream written after it, so a resumed file continues where it stopped.
	 * total is the length of this stream. The bytes the file holds afterwards are appended to the
	 * name's record in Md5RecordStore ("url=total=written="), the count the lists read to resume.
	 * Callers pass pos with and without append, so pos alone decides where writing starts.
	 */
	public final TransferStats download(String name, InputStream in, int total, String key,
			Downloader downloader, long pos, boolean append) {
		TransferStats stats = new TransferStats();
		long startTime = System.currentTimeMillis();
		String filePath = AppUtils.getSavePath(name);
		long received = 0;
		int result = 0;
		if (in == null) {
			result = 1;
		} else if (!AppUtils.isExternalStorageMounted()) {
			result = 3;
		} else if (pos + total > MAX_FILE_SIZE) {
			result = 5;
		} else if (AppUtils.getAvailableStorage() < total) {
			result = 4;
		} else {
			Timer timer = new Timer(true);
			try {
				File file = new File(filePath);
				createDirectory(file.getParent());
				if (pos > 0) {
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					raf.setLength(pos);
					raf.close();
				}
				outputStream = new FileOutputStream(file, pos > 0);
				currentTime = startTime;
				lastTime = startTime;
				timer.schedule(new SpeedSampleTask(this, name), 1000, 1000);
				byte[] buffer = new byte[8192];
				int lastProgress = -1;
				int count;
				while (running && (count = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
					received += count;
					currentTime = System.currentTimeMillis();
					if (total > 0) {
						int progress = (int) ((pos + received) * 100 / (pos + total));
						if (progress != lastProgress) {
							lastProgress = progress;
							sendProgress(name, progress, filePath);
						}
					}
				}
				if (!running) {
					result = -1;
				} else if (lastProgress != 100) {
					sendProgress(name, 100, filePath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = AppUtils.isWifiOn() ? 1 : 2;
			} finally {
				timer.cancel();
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (AppUtils.isExternalStorageMounted()) {
				Md5RecordStore.appendToCache((pos + received) + "=", name);
			}
		}

		// Aborting before the stream is closed stops httpclient from reading the rest of the body.
		HttpRequestHolder holder = (HttpRequestHolder) AppConfig.downloadTasks.remove(name);
		if (result != 0 && holder != null && holder.getRequest() != null) {
			holder.getRequest().abort();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (result == 0) {
			Intent intent = new Intent("com.branelia.download.success");
			intent.putExtra("filename", name);
			AppUtils.context.sendBroadcast(intent);
		} else if (result != -1) {
			Intent intent = new Intent("com.branelia.download.error");
			intent.putExtra("filename", name);
			AppUtils.context.sendBroadcast(intent);
		}

		stats.setResultCode(result);
		stats.setTotalBytes(received);
		stats.setTimeCost((int) ((System.currentTimeMillis() - startTime) / 1000));
		return stats;
	}

	private static void sendProgress(String name, int progress, String filePath) {
		Intent intent = new Intent("com.branelia.download.progress");
		intent.putExtra("id", name);
		intent.putExtra("progress", progress);
		intent.putExtra("filePath", filePath);
		AppUtils.context.sendBroadcast(intent);
	}

	public static void createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Creates the empty marker file if it is absent; the media scanner skips its folder.
	 */
	public static void createNoMediaFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The MIME type for the name's extension, or the any-type wildcard when it is unknown.
	 */
	public static String getMimeType(String name) {
		String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			type = "*/*";
		}
		return type;
	}

	/**
	 * The folder of a category name from AppUtils.getFileCategory, e.g. storageDir + "image".
	 */
	public static String getCategoryPath(String category) {
		return AppConfig.storageDir + category;
	}
}
