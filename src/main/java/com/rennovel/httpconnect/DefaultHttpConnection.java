/*
 * Blocking HTTP GET through HttpURLConnection that returns the body as UTF-8 text, folding every
 * failure into an empty string.
 */
package com.rennovel.httpconnect;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpConnection {

	/**
	 * Blocking GET; gives the body, or "" when the request fails.
	 */
	public static String get(String url, String params) {
		HttpURLConnection connection = null;
		try {
			// The query is added only when params is non-empty and is joined as given, e.g. "a=1"
			// makes url?a=1.
			connection = (HttpURLConnection) new URL(params.isEmpty() ? url : url + "?" + params).openConnection();
			// Connect and read each time out after 10 s, surfacing as an IOException and so as "".
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200, other 2xx codes included, gives "" without reading the
			// body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			try {
				return new String(StreamUtils.copyStreamToByteArray(in), "UTF-8");
			} finally {
				StreamUtils.closeQuietly(in);
			}
		} catch (IOException e) {
			return "";
		} finally {
			if (connection != null) {
				// Runs on every path, early returns and errors included.
				connection.disconnect();
			}
		}
	}
}
