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
			BasicNameValuePair nvp0, nvp1, nvp2, nvp3, nvp4, nvp5, nvp6, nvp7, nvp8, nvp9;
			nvp0 = new BasicNameValuePair("OEM", "ExampleOEM");
			nvp1 = new BasicNameValuePair("software", "SA");
			nvp2 = new BasicNameValuePair("version", "2.1.0");
			nvp3 = new BasicNameValuePair("adChannel", "1023,0001");
			String device = Build.MODEL; 
			nvp4 = new BasicNameValuePair("Device", device);
			String ostype = "Android " + Build.VERSION.RELEASE;
			nvp5 = new BasicNameValuePair("OStype", ostype);
			String ip = AppUtils.ipAddress;
			nvp6 = new BasicNameValuePair("IP", ip);
			String network = AppUtils.getNetworkType();
			nvp7 = new BasicNameValuePair("Network", network);
			Date t = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(t);
			nvp8 = new BasicNameValuePair("time", time);
			String mac = AppUtils.macAddress;
			nvp9 = new BasicNameValuePair("mac", mac);
			List<BasicNameValuePair> l = new ArrayList<BasicNameValuePair>();
			l.add(nvp1);
			l.add(nvp0);
			l.add(nvp2);
			l.add(nvp3);
			l.add(nvp4);
			l.add(nvp5);
			l.add(nvp6);
			l.add(nvp7);
			l.add(nvp8);
			l.add(nvp9);
			// 事件信息
			BasicNameValuePair nvp10 = new BasicNameValuePair("action", action.getLabel());
			l.add(nvp10);
			// 任务信息
			if (task != null) {
				String fn = task.getFileName();
				int p = fn.lastIndexOf(".");
				String ext = fn.substring(p + 1);
				BasicNameValuePair nvp11 = new BasicNameValuePair("Filetype", ext);
				BasicNameValuePair nvp12 = new BasicNameValuePair("Filesize", String.valueOf(task.getFileSize()));
				l.add(nvp11);
				l.add(nvp12);
				if (!TextUtils.isEmpty(task.getReason())) {
					BasicNameValuePair nvp13 = new BasicNameValuePair("reason", task.getReason());
					l.add(nvp13);
				}
				// 下载
				if (task.getDr() != null) {
					BasicNameValuePair nvp14 = new BasicNameValuePair("Source", "SW");
					l.add(nvp14);
					l.add(new BasicNameValuePair("TimeCost", String.valueOf(task.getDr().getTimeCost())));
					l.add(new BasicNameValuePair("progress", String.valueOf(task.getDr().getProgress())));
				}
			}
			if (action == EventType.USE_TIME) {
				l.add(new BasicNameValuePair("Usingtime", String.valueOf(AppUtils.getElapsedSeconds())));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(l);
			HttpPost post = new HttpPost(apiClient.logUrl);
			post.setEntity(entity);
			HttpResponse response = ApiClient.httpClient.execute(post);
			response.getEntity();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (ClientProtocolException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
}
