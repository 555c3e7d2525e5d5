/*
 * Posts URL-encoded form fields through one lazily built DefaultHttpClient and returns the
 * response body decoded as UTF-8. Any IOException, whether from connecting or from reading the
 * body, is logged under the MyHttpClient tag and becomes null. Callers therefore check the result
 * for null instead of catching.
 */
package com.xr96.meixiyou;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyHttpClient {
	private HttpClient httpClient;

	public HttpClient getHttpClient() {
		// Built on the first call and kept afterwards, so every doPost on one MyHttpClient shares
		// the same client.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	// 以 UTF-8 表单提交参数，返回响应内容；服务器连不上时返回 null
	public String doPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = getHttpClient().execute(post);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (IOException e) {
			Log.e("MyHttpClient", "post to " + url + " failed: " + e);
			return null;
		}
	}
}
