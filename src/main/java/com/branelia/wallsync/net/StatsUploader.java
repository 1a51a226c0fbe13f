/*
 * Posts one statistics event to the log URL as a URL-encoded form. Each run gathers device fields,
 * the event label, optional file and download details from the FileRecord, and usage seconds for
 * USE_TIME events. It then sends the form through ApiClient's shared httpClient, running on
 * AppUtils.executorService after ApiClient.sendStats submits it.
 */
package com.branelia.wallsync.net;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;

final class StatsUploader implements Runnable {

	final ApiClient apiClient;
	
	private final EventType action;
	private final FileRecord task;
	
	StatsUploader(ApiClient apiClient, EventType action, FileRecord task) {
		this.apiClient = apiClient;
		this.action = action;
		this.task = task;
	}
	
	@Override
	public final void run() {
		try {
			// 设备信息
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Software, OEM, version and channel are fixed strings; the other fields come from
			// Build and AppUtils at send time.
			params.add(new BasicNameValuePair("software", "SA"));
			params.add(new BasicNameValuePair("OEM", "ExampleOEM"));
			params.add(new BasicNameValuePair("version", "2.1.0"));
			params.add(new BasicNameValuePair("adChannel", "1023,0001"));
			params.add(new BasicNameValuePair("Device", Build.MODEL));
			params.add(new BasicNameValuePair("OStype", "Android " + Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("IP", AppUtils.ipAddress));
			params.add(new BasicNameValuePair("Network", AppUtils.getNetworkType()));
			// The local time of sending, in the device's default time zone.
			params.add(new BasicNameValuePair("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			params.add(new BasicNameValuePair("mac", AppUtils.macAddress));
			// 事件信息
			params.add(new BasicNameValuePair("action", action.getLabel()));
			// 任务信息
			if (task != null) {
				String fn = task.getFileName();
				// Takes the text after the last dot: "photo.jpg" gives "jpg". A name without a dot
				// gives the whole name, because lastIndexOf returns -1 and substring then starts
				// at 0.
				params.add(new BasicNameValuePair("Filetype", fn.substring(fn.lastIndexOf(".") + 1)));
				params.add(new BasicNameValuePair("Filesize", String.valueOf(task.getFileSize())));
				if (!TextUtils.isEmpty(task.getReason())) {
					params.add(new BasicNameValuePair("reason", task.getReason()));
				}
				// 下载
				if (task.getStats() != null) {
					// TimeCost and progress are sent only when the record carries stats.
					params.add(new BasicNameValuePair("Source", "SW"));
					params.add(new BasicNameValuePair("TimeCost", String.valueOf(task.getStats().getTimeCost())));
					params.add(new BasicNameValuePair("progress", String.valueOf(task.getStats().getProgress())));
				}
			}
			if (action == EventType.USE_TIME) {
				params.add(new BasicNameValuePair("Usingtime", String.valueOf(AppUtils.getElapsedSeconds())));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			// logUrl is static and read here at send time, so a changed value applies to later
			// events.
			HttpPost post = new HttpPost(apiClient.logUrl);
			post.setEntity(entity);
			HttpResponse response = ApiClient.httpClient.execute(post);
			response.getEntity();
		} catch (UnsupportedEncodingException e) {
			// Every failure is printed and dropped, and the event is not retried.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
