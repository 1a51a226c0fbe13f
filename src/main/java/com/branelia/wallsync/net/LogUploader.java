/*
 * Sends one feedback text as a UTF-8 form POST, with fixed software and version fields plus the
 * device model and Android release alongside it. The constructor only stores the ApiClient and the
 * text; run does the blocking request through ApiClient's shared static client and returns
 * nothing, so the caller learns nothing of success.
 */
package com.branelia.wallsync.net;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts a text (the feedback) to the feedback address, as StatsUploader posts to the log address.
 */
final class LogUploader implements Runnable {

	/**
	 * Used only for its feedbackUrl, which is read when run starts rather than when the task is
	 * built.
	 */
	final ApiClient apiClient;

	private final String log;

	LogUploader(ApiClient apiClient, String log) {
		this.apiClient = apiClient;
		this.log = log;
	}

	@Override
	public final void run() {
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("software", "SA"));
			params.add(new BasicNameValuePair("version", "2.1.0"));
			params.add(new BasicNameValuePair("Device", Build.MODEL));
			params.add(new BasicNameValuePair("OStype", "Android " + Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("content", log));
			// Encoding the form as UTF-8 keeps non-ASCII feedback text intact.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost post = new HttpPost(apiClient.feedbackUrl);
			post.setEntity(entity);
			// Any failure is only printed; the text is not kept or sent again.
			HttpResponse response = ApiClient.httpClient.execute(post);
			// Reading the body to its end frees the pooled connection.
			EntityUtils.consume(response.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
