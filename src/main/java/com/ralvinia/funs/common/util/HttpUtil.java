package com.ralvinia.funs.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求: posts form fields and returns the answer's text. It never returns null: a failed
 * request answers {"result":false,"netWorkCode":..,"errorMsg":..}, which every caller checks.
 * The setting funs.server (a system property such as http://127.0.0.1:8099) sends each request
 * to that server, with the URL's path and query kept.
 */
public class HttpUtil {

	private static final int TIMEOUT = 15000;

	public static String pustRequest(String url, Map<String, Object> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as the text "null".
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is never reached in practice.
			throw new IllegalStateException(e);
		}
		return pustRequest(url, body.toString());
	}

	public static String pustRequest(String url, String body) {
		HttpURLConnection conn = null;
		try {
			// The timeouts are 15 s each, one for connecting and one for reading.
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// errorMsg is text meant for the user.
				return failure(code, "服务器错误(" + code + ")");
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			return failure(-1, "网络连接失败，请检查网络");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The URL as written, or its path and query on the funs.server setting's server. */
	public static String serverUrl(String url) {
		String server = System.getProperty("funs.server");
		if (StringUtils.isEmpty(server)) {
			return url;
		}
		try {
			URL u = new URL(url);
			return server + u.getFile();
		} catch (IOException e) {
			return url;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// Decoding once at the end keeps a multibyte character intact when it spans two buffers.
		return bytes.toString("UTF-8");
	}

	private static String failure(int netWorkCode, String errorMsg) {
		try {
			return new JSONObject().put("result", false).put("netWorkCode", netWorkCode)
					.put("errorMsg", errorMsg).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
