/*
 * Runs one download that a peer asked this device to take. It builds the file's URL, writes the
 * source directory into a per-file cache text, and calls the downloader. It then reports the
 * outcome to the requesting peer as a status message and stores the transfer state. Address and
 * port should be set before the task runs, since the status reply goes to them; left unset, the
 * sender falls back to whoever sent the latest datagram. On success the file's MD5 is checked when
 * one was given, and an APK may then be opened.
 */
package com.branelia.wallsync.net2;

import android.content.Intent;
import android.text.TextUtils;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.Downloader;
import com.branelia.wallsync.net.Md5Util;
import com.branelia.wallsync.protocol.TaskStatusMessage;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 下载文件线程
 * 
 */
public final class FileSendTask implements Runnable {
	private String fileName;
	private String expectedHash;
	private String remoteDir;
	private FileRecord fileRecord;
	/**
	 * Sent back as field 17 of every status message; the receiver passes the task id here.
	 */
	private int type;
	private String taskKey;
	private boolean openApk;
	private long resultLength;
	private InetAddress address;
	private int port;
	private boolean allowResume;
	/**
	 * Cleared by cancel() and read only once, when run() builds the URL.
	 */
	private boolean active;
	final UdpReceiver owner;

	public FileSendTask(UdpReceiver owner, String taskKey, String fileName,
			String md5, String url, FileRecord record, int type, boolean openApk) {
		this.owner = owner;
		this.active = true;
		this.allowResume = true;
		this.taskKey = taskKey;
		this.fileName = fileName;
		this.expectedHash = md5;
		this.remoteDir = url;
		this.fileRecord = record;
		this.type = type;
		this.openApk = openApk;
	}

	public final void cancel() {
		this.active = false;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setResultLength(long length) {
		resultLength = length;
	}

	public final void setAddress(InetAddress address) {
		this.address = address;
	}

	public final void setAllowResume(boolean allow) {
		this.allowResume = allow;
	}

	@Override
	public final void run() {
		Thread.currentThread().setName("branelia");
		String encodedName = "";
		try {
			encodedName = URLEncoder.encode(fileName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = remoteDir;
		// The encoded name is appended only while the task is active, so a task cancelled before
		// it starts fetches the bare directory URL.
		if (this.active) {
			url += "/" + encodedName;
		}
		String[] cacheEntry = Md5RecordStore.readCacheEntry(fileName);
		// When a cache entry exists and its first part has no dot, the directory plus "=" goes
		// into crashDir/<name>.txt, where name is the file name up to its first dot (photo.jpg
		// gives photo.txt); an existing file is overwritten, otherwise one is created and appended
		// to.
		if ((cacheEntry != null) && !cacheEntry[0].contains(".")) {
			String urlEntry = remoteDir + "=";
			String name = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
			File cacheFile = new File(AppConfig.crashDir + name
					+ ".txt");
			try {
				if (cacheFile.exists()) {
					FileOutputStream fos = new FileOutputStream(cacheFile);
					fos.write(urlEntry.getBytes());
					fos.flush();
					fos.close();
				} else {
					Md5RecordStore.createCacheFile(name);
					Md5RecordStore.appendToCache(urlEntry, name + ".");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int result = new Downloader().download(url, this.fileName, taskKey,
				this.allowResume, resultLength);
		// The record given to the constructor is replaced by the one stored under the file's
		// storage path; when none is stored, no state is saved below.
		DaoFactory.getInstance();
		fileRecord = DaoFactory.getFileTransferDao().findByPath(
				AppConfig.storageDir
						+ AppUtils.getFileCategory(this.fileName) + "/"
						+ this.fileName);
		// A nonzero downloader result counts as failure, with -1 in field 13 and record state 2;
		// success sends 0 and stores state 0.
		if (result != 0) {
			AppUtils.showDownloadNotification(0, true, 0);
			TaskStatusMessage trsm = new TaskStatusMessage();
			JSONObject json = new JSONObject();
			trsm.setJson(json);
			try {

				trsm.putIntField(4, 1101);
				trsm.putIntField(0, 1);
				trsm.putStringField(2, AppUtils.deviceId);// 用户ID
				trsm.putStringField(7, fileName);// 名称
				trsm.putIntField(17, type);
				trsm.putIntField(13, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			trsm.setAddress(address);
			trsm.setPort(port);
			owner.owner.getSender().enqueue(trsm);
			if (fileRecord != null) {
				fileRecord.setState(2);
				// The whole URL fetched, which a resume from the local list fetches again as it is.
				fileRecord.setFileUrl(url);
				fileRecord.setTime(System.currentTimeMillis());
				DaoFactory.getInstance();
				DaoFactory.getFileTransferDao().saveOrUpdate(fileRecord);
			}
		} else {
			if (fileRecord != null) {
				fileRecord.setState(0);
				fileRecord.setTime(System.currentTimeMillis());
				DaoFactory.getInstance();
				DaoFactory.getFileTransferDao().saveOrUpdate(fileRecord);
			}
			TaskStatusMessage trsm = new TaskStatusMessage();
			JSONObject json = new JSONObject();
			trsm.setJson(json);
			try {

				trsm.putIntField(4, 1101);
				trsm.putIntField(0, 1);
				trsm.putStringField(2, AppUtils.deviceId);// 用户ID
				trsm.putStringField(7, fileName);// 名称
				trsm.putIntField(17, type);
				trsm.putIntField(13, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			trsm.setAddress(address);
			trsm.setPort(port);
			owner.owner.getSender().enqueue(trsm);
			String realMd5 = "";
			// With no expected hash the file is not hashed, and the empty hash alone lets the
			// success steps run.
			if (!TextUtils.isEmpty(expectedHash)) {
				realMd5 = Md5Util.md5(AppConfig.storageDir
						+ AppUtils.getFileCategory(fileName) + "/"
						+ this.fileName);
			}
			if (realMd5.equals(expectedHash) || TextUtils.isEmpty(expectedHash)) {
				// Takes the text after the last dot, or the whole name if there is none; Setup.APK
				// gives APK, which matches once lowercased.
				String fileType = fileName.substring(fileName
						.lastIndexOf('.') + 1);
				if (openApk && "apk".equals(fileType.toLowerCase())) {
					AppUtils.openFile(new File(AppConfig.storageDir
							+ AppUtils.getFileCategory(this.fileName) + "/"
							+ this.fileName));
				}
				AppUtils.showReceivedNotification(new File(this.fileName));
			}
		}
		// Sent on both outcomes, so listeners for transfer data hear of every finished task.
		AppUtils.context.sendBroadcast(new Intent("ft_data_up"));
	}
}
