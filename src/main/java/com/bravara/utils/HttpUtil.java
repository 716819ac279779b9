package com.bravara.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET requests for the screens' worker threads. Callers build paths that may carry Chinese text
 * and spaces, so every character a URL can't carry is percent-encoded (UTF-8) before sending.
 */
public class HttpUtil {

	/**
	 * Returns the body as UTF-8 text, or "" when the request fails or the status isn't 200.
	 */
	public static String sendGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Encodes text that stands as one segment of a path, such as a user name or a reply: "/", "?"
	 * and "%" are encoded too, which sendGet leaves as they are, so the text can't cut or change
	 * the path.
	 */
	public static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String encode(String url) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				builder.append((char) c);
			} else {
				builder.append(String.format("%%%02X", c));
			}
		}
		return builder.toString();
	}
}
