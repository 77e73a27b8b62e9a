/*
 * Does the app's HTTP work. It sends GET requests that return JSON, with an optional on-disk reply
 * cache, plus multipart POST uploads and image downloads. Every response body passes through
 * stream, which unzips it when the server reports gzip. Text bodies are then gathered by read,
 * which decodes the whole body as UTF-8 and closes the stream.
 */
package cn.ralrotra.client289854.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class WebIF {
	/** The carrier proxy that URLParam picks from the network type; no connection goes through it. */
	public static String proxyip = "";

	/**
	 * A stored reply younger than CacheTime seconds is returned without a request, unless
	 * ForceRefresh; with UseCache each reply whose Status is true is stored.
	 */
	public static JSONObject GetJSONObject(Context MyContext, String url, int CacheTime, boolean UseCache, boolean ForceRefresh) throws Exception {
		// The cache file is named from the MD5 of the full URL in hex, so any change in the
		// address gives a separate file. BigInteger drops leading zeros, so names can be shorter
		// than 32 hex digits but stay distinct.
		File cache = new File(MyContext.getCacheDir(), "api" + new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
		// Age is taken from the file's modification time. With CacheTime 60, a file written 61 s
		// ago is stale and fetched again, which is how ApiTest ages its files. CacheTime 0 never
		// serves from disk. 1000L keeps the product in long.
		if (!ForceRefresh && cache.exists() && System.currentTimeMillis() - cache.lastModified() < CacheTime * 1000L)
			return new JSONObject(read(new FileInputStream(cache)));
		String text = read(open(url));
		JSONObject json = new JSONObject(text);
		// Only replies with Status true are stored, so a failure is never served from disk.
		// Reading the cache does not depend on UseCache, so with UseCache false an existing file
		// can still be returned and is never refreshed.
		if (UseCache && json.optBoolean("Status")) {
			FileOutputStream out = new FileOutputStream(cache);
			out.write(text.getBytes("UTF-8"));
			out.close();
		}
		return json;
	}

	/** A multipart/form-data POST of the fields in params ("a=1&b=2") and the files. */
	public static JSONObject PostFile(String url, String params, FormFile[] files) throws Exception {
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// params has the form "&a=1&b=x". The empty piece before the first "&" and any piece
		// without a name are skipped by eq <= 0, and values are URL-decoded before they are
		// written as plain field text.
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq)
					+ "\"\r\n\r\n" + URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; files != null && i < files.length; i++) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + files[i].FormName + "\"; filename=\""
					+ files[i].FileName + "\"\r\nContent-Type: " + files[i].ContentType + "\r\n\r\n").getBytes("UTF-8"));
			out.write(files[i].Data);
			// Each part ends with CRLF before the next boundary line; the closing boundary adds
			// the trailing "--".
			out.write("\r\n".getBytes());
		}
		out.write(("--" + boundary + "--\r\n").getBytes());
		out.close();
		// Reading the input finishes the request; for an error status HttpURLConnection throws
		// here instead of returning a body.
		return new JSONObject(read(stream(conn)));
	}

	public static Bitmap ImageShow(String url) throws Exception {
		InputStream in = open(url);
		// BitmapFactory returns null when the body is not a decodable image, so callers get null,
		// not an exception.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	private static InputStream open(String url) throws Exception {
		return stream((HttpURLConnection) new URL(url).openConnection());
	}

	private static InputStream stream(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		// Only an exact "gzip" Content-Encoding is unzipped; any other value is passed through
		// raw.
		return "gzip".equals(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Bytes are gathered until read returns -1 and decoded once at the end, so multi-byte
		// UTF-8 characters split across 4096-byte reads stay intact.
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
