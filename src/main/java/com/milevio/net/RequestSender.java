/*
 * Sends statistics as form POSTs over HttpURLConnection through one lazily created shared
 * instance. postData tries the main address and repeats the same body against the backup address
 * when the first result is null. postBusinessData makes one attempt and reads a JSON status flag.
 * Every transport, status or encoding failure becomes a null result inside post.
 */
package com.milevio.net;

import android.content.Context;

import com.milevio.upload.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 统计数据的网络发送：表单 project、data POST 到给定地址，失败时改用备用地址
 */
public class RequestSender {
	private static final int TIMEOUT = 15000;
	private static RequestSender instance;

	public static synchronized RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}
		return instance;
	}

	public String postData(String url, String backupUrl, String data, Context context) {
		// The project value is the manifest meta-data named project_name.
		return postData(url, backupUrl, data, context, AppConfig.getConfigValue(context, "project_name"));
	}

	/**
	 * @return 服务端返回的内容，两个地址都失败时为null
	 */
	public String postData(String url, String backupUrl, String data, Context context, String project) {
		String result = post(url, data, project);
		if (result == null) {
			result = post(backupUrl, data, project);
		}
		return result;
	}

	public boolean postBusinessData(String url, String data, String appkey, String project) {
		String result = post(url, data, project);
		try {
			// True only for a 200 reply whose body is a JSON object with status true; a missing
			// key, non-JSON text or a null reply gives false.
			return result != null && new JSONObject(result).optBoolean("status");
		} catch (Exception e) {
			return false;
		}
	}

	private String post(String url, String data, String project) {
		HttpURLConnection conn = null;
		try {
			// A null project is sent as empty. Example: project a with data x y gives the body
			// project=a&data=x+y. A null data throws, and post returns null.
			byte[] body = ("project=" + URLEncoder.encode(project == null ? "" : project, "UTF-8")
					+ "&data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			// Any status other than 200, redirects included, returns null, and postData then moves
			// to the backup address.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				return bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
