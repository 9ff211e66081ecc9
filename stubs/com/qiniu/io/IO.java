/*
 * Stand-in for the cloud file store's client (not served anywhere reachable). putFile sends the
 * file's bytes under the key, with the upload token, to the storage replacement at the address
 * set by the system property upload.url, on a worker thread, and answers onSuccess with the key
 * or onFailure on the main thread. No token, no upload.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * putFile ignores its PutExtra argument and never calls onProcess, unlike the Qiniu SDK, which
 * applies the extra options and reports upload progress; here the bytes go in one POST to the
 * address in the upload.url system property.
 */
public class IO {

	private interface Source {
		InputStream open() throws IOException;
	}

	public static void putFile(final Context context, Authorizer auth, String key, final Uri uri, PutExtra extra,
			CallBack callBack) {
		put(auth, key, new Source() {
			@Override
			public InputStream open() throws IOException {
				return context.getContentResolver().openInputStream(uri);
			}
		}, callBack);
	}

	public static void putFile(Authorizer auth, String key, final File file, PutExtra extra, CallBack callBack) {
		put(auth, key, new Source() {
			@Override
			public InputStream open() throws IOException {
				return new FileInputStream(file);
			}
		}, callBack);
	}

	private static void put(final Authorizer auth, final String key, final Source source, final CallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String token = auth.getUploadToken();
		final String address = System.getProperty("upload.url");
		if (token == null || token.length() == 0 || address == null) {
			callBack.onFailure(new CallRet("no upload token or address"));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CallRet ret;
				try {
					byte[] body = read(source);
					HttpURLConnection connection = (HttpURLConnection) new URL(
							address + "?key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Authorization", "UpToken " + token);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					String response = in == null ? "" : new String(readAll(in), "UTF-8");
					ret = status == 200 ? new UploadCallRet(response, key) : new CallRet(response);
				} catch (IOException e) {
					ret = new CallRet(String.valueOf(e));
				}
				final CallRet answer = ret;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (answer instanceof UploadCallRet) {
							callBack.onSuccess((UploadCallRet) answer);
						} else {
							callBack.onFailure(answer);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] read(Source source) throws IOException {
		InputStream in = source.open();
		if (in == null) {
			throw new IOException("nothing to read");
		}
		return readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
