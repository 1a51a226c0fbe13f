package com.branelia.wallsync.net;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DownloadMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a new APK from url into storageDir with a progress dialog, then InstallRunnable opens
 * the installer. When the download fails, MessageHandler opens url in a browser instead.
 */
public final class AutoUpdater {
	Context context;
	Resources resources;
	ProgressHandler progressHandler;
	MessageHandler uiHandler;
	Uri uri;
	String fileName;

	private AutoUpdater(Activity activity, String url) {
		context = activity;
		resources = activity.getResources();
		uri = Uri.parse(url);
		fileName = url.substring(url.lastIndexOf("/") + 1);
		progressHandler = new ProgressHandler(new ProgressController(activity,
				resources.getString(R.string.app_name), resources.getString(R.string.download_starting)));
		uiHandler = new MessageHandler(this);
	}

	/**
	 * Must run on the main thread, where the handlers and the dialog belong.
	 */
	public static void start(Activity activity, String url) {
		AutoUpdater updater = new AutoUpdater(activity, url);
		activity.runOnUiThread(new UpdateTask(updater));
	}

	/**
	 * The step UpdateTask runs: the download and install go to a thread of their own.
	 */
	final void startDownload(String fileName) {
		new Thread(new InstallRunnable(this, uri.toString(), fileName)).start();
	}

	/**
	 * Saves url to storageDir + fileName and returns whether the whole file arrived. The dialog
	 * shows the percentage and closes at the end either way.
	 */
	static boolean downloadFile(AutoUpdater updater, String url, String fileName) {
		boolean done = false;
		try {
			HttpResponse response = ApiClient.httpClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
				long total = entity.getContentLength();
				new File(AppConfig.storageDir).mkdirs();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(AppConfig.storageDir + fileName);
				try {
					byte[] buffer = new byte[8192];
					long received = 0;
					int lastPercent = -1;
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						received += count;
						if (total > 0 && (int) (received * 100 / total) != lastPercent) {
							lastPercent = (int) (received * 100 / total);
							// ProgressHandler shows arg1 * 100 / arg2, so arg2 = 100 passes the
							// percentage through.
							sendProgress(updater, DownloadMessage.MESSAGE_DOWNLOAD_PROGRESS, lastPercent,
									updater.resources.getString(R.string.download));
						}
					}
					done = true;
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sendProgress(updater, DownloadMessage.MESSAGE_DOWNLOAD_COMPLETE, 0, "");
		return done;
	}

	private static void sendProgress(AutoUpdater updater, DownloadMessage type, int percent, String text) {
		Message msg = Message.obtain();
		msg.obj = type;
		msg.arg1 = percent;
		msg.arg2 = 100;
		Bundle bundle = new Bundle();
		bundle.putString("msg", text);
		msg.setData(bundle);
		updater.progressHandler.sendMessage(msg);
	}
}
