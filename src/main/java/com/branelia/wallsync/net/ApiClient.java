/*
 * Owns one shared Apache HttpClient with a thread-safe connection pool and provides the app's HTTP
 * calls on top of it. download runs on the caller's thread and can resume from a byte offset.
 * sendStats, sendLog and checkUpdate wrap their work in runnables and submit them to
 * AppUtils.executorService, so the caller never waits on the network. The runnables use the static
 * httpClient and the URL fields directly, so every request shares one pool.
 */
package com.branelia.wallsync.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.branelia.wallsync.WSApplication;
import com.branelia.wallsync.files.HttpRequestHolder;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;

/**
 * HTTP API 客户端
 */
public final class ApiClient {
	private static ApiClient instance;
	
	/**
	 * Assigned by the constructor, which runs once from the static block, so the client is ready
	 * as soon as the class is loaded.
	 */
	static HttpClient httpClient;
	
	/**
	 * The backend's and the update host's addresses: a setting, so that runs on one machine can
	 * point them at the stand-ins here.
	 */
	public static String feedbackUrl = "http://203.0.113.10:6080/wallBackstage/business/contentShow!addFeedBack.action";
	public static String logUrl = "http://203.0.113.10:6080/wallBackstage/business/contentShow!insertLog.action";
	public static String updateUrl = "http://www.updates.example/download/wall_sync/android_update.txt";
	
	/** 通过静态块初始化这些单例对象 */
	static {
		instance = new ApiClient();
	}

	private ApiClient() {
		// The pool allows 800 connections in total and 400 per host. A caller waits up to 5 s for
		// a free connection, then has 5 s to connect and 4 s between reads.
		HttpParams params = new BasicHttpParams();
		// 设置协议版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// With expect-continue, the client sends the headers first and waits for the server before
		// sending a request body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 800);
		// 设置获取连接的最大等待时间
		ConnManagerParams.setTimeout(params, 5000);
		// 设置每个路由最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(params, 4 * 1000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets executor threads and callers use httpClient at the same
		// time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		httpClient = new DefaultHttpClient(conMgr, params);
	}
	
	public static ApiClient getInstance() {
		return instance;
	}
	
	public static HttpRequestHolder download(String url,long pos,final String key) throws IOException,
			ClientProtocolException {
		HttpRequestHolder holder = new HttpRequestHolder();
		HttpGet httpget = new HttpGet(url);
		// Resumes from an offset: pos 1024 sends "Range: bytes=1024-", while pos 0 or a negative
		// value fetches the whole file.
		if (pos>0) {
			httpget.addHeader("Range", "bytes=" + pos + "-");
		}
		HttpEntity entity = null;
		try {
			HttpResponse response = ApiClient.httpClient.execute(
					httpget);
			if (response != null) {
				entity = response.getEntity();
				// Any md5 header from the server is stored in AppConfig.sessionMap under the
				// caller's key.
				Header headers[]=response.getHeaders("md5");
				if (headers!=null&&headers.length>0) {
					for (Header header : headers) {
						if (header.getName().equals("md5")) {
							String md5=header.getValue();
							AppConfig.sessionMap.put(key, md5);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Aborting the request releases its pooled connection before the exception is passed
			// to the caller.
			httpget.abort();
			throw e;
		}
		// The entity is returned unread, and it is null when execute returned no response; the
		// caller gets both the request and the entity through the holder.
		holder.setRequest(httpget);
		holder.setEntity(entity);
		return holder;

	}
	/**
	 * 发送统计
	 */
	public final void sendStats(EventType action, FileRecord task) {
		Runnable runnable = new StatsUploader(this, action, task);
		// Fire and forget: nothing is returned, and any failure stays inside the runnable.
		AppUtils.executorService.submit(runnable);
	}
	
	public final void sendLog(String log) {
		Runnable runnable = new LogUploader(this, log);
		AppUtils.executorService.submit(runnable);
	}
	
	/**
	 * 检查版本更新
	 */
	public final void checkUpdate() {
		// Once the update prompt has been shown (setCheckUpdate(false)), no more checks run.
		if (!((WSApplication) AppUtils.context).isCheckUpdate()) {
			return;
		}
		Runnable checker = new UpdateChecker(this);
		AppUtils.executorService.submit(checker);
	}
}
