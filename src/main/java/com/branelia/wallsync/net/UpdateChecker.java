/*
 * Downloads the update description and, when it lists a version above the built-in 20100,
 * broadcasts the joined change notes and the download URL. BaseActivity's receiver listens for
 * that action while an activity is resumed.
 */
package com.branelia.wallsync.net;

import android.content.Intent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateChecker implements Runnable {

	final ApiClient apiClient;
	
	UpdateChecker(ApiClient apiClient) {
		this.apiClient = apiClient;
	}
	
	@Override
	public final void run() {
		try {
			HttpGet request = new HttpGet(apiClient.updateUrl);
			HttpResponse response = ApiClient.httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			// The response is decoded as GB2312.
			String text = EntityUtils.toString(entity, "gb2312");
			JSONObject json = new JSONObject(text);
			// getInt, getJSONArray and getString throw JSONException on a missing key, which ends
			// the check with only a stack trace and no broadcast.
			int version = json.getInt("version");
			// The comparison is strictly greater, so version 20100 itself counts as current.
			if (version > 20100) {
				JSONArray contents = json.getJSONArray("updateContent");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < contents.length(); i++) {
					// Each note ends with a newline: ["a", "b"] becomes "a\nb\n".
					sb.append(contents.getString(i) + "\n");
				}
				Intent broad = new Intent("com.branelia.update_app");
				broad.putExtra("com.branelia.update.content", sb.toString());
				broad.putExtra("com.branelia.update.url", json.getString("url"));
				AppUtils.context.sendBroadcast(broad);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
