/*
 * Reads the whole body into memory in 4 KB chunks and wraps it in a Response. The bytes are
 * decoded only when asString is called.
 */
package com.melderex.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET over HttpURLConnection, which honours the JVM's proxy settings.
 */
public class AlpHttpClient {
	public Response get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getInputStream throws an IOException for error statuses such as 404, so only
			// successful bodies reach the loop.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				body.write(buf, 0, n);
			}
			in.close();
			return new Response(body.toByteArray());
		} finally {
			// Runs even when reading throws, so the connection is released on every path.
			conn.disconnect();
		}
	}

	public static class Response {
		private final byte[] mBody;

		Response(byte[] body) {
			mBody = body;
		}

		public String asString() throws IOException {
			return new String(mBody, "UTF-8");
		}
	}
}
