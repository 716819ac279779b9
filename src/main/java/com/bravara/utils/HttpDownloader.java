package com.bravara.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a file from the server under external storage.
 */
public class HttpDownloader {

	/**
	 * Saves url as external storage + dir + fileName. Returns 1 when that file is already there, 0
	 * when it was downloaded, -1 on failure.
	 */
	public int downFile(String url, String dir, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + dir + fileName);
		if (file.exists()) {
			return 1;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return -1;
		}
	}
}
