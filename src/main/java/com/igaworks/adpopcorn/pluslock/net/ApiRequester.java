/*
 * Runs each server command on its own new thread. The request's form body is built from the
 * params, POSTed, and the reply is read as UTF-8 text. The answer is then handed to the main
 * thread through a Handler tied to the context's main looper. Any failure, whether encoding,
 * connecting, a non-200 status or reading, becomes a null response, so callbacks can't tell
 * failures apart. Requests are independent, so their answers may arrive in any order.
 */
package com.igaworks.adpopcorn.pluslock.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a command to the ad server off the main thread: the params are POSTed form-encoded to
 * the server's address + "/" + the command's path. The answer comes to the callback on the main
 * thread, with a null body when the request failed.
 */
public class ApiRequester {
	/**
	 * Command codes turn into URL paths through path(); codes 3 to 5 and other numbers have no
	 * name here.
	 */
	public static final int COMMAND_ACTIVATE = 0;
	public static final int COMMAND_CONTENTS = 1;
	public static final int COMMAND_KEYWORD_COLLECT = 2;
	public static final int COMMAND_REWARD_HISTORY = 6;

	/** The ad server's address; the system property pluslock.server replaces it (runs point it at a stand-in). */
	public static final String DEFAULT_SERVER = "https://api.plussdk.example";

	private final Handler mainHandler;

	public ApiRequester(Context context) {
		// Tying the Handler to the main looper makes callbacks run on the main thread whatever
		// thread called request.
		this.mainHandler = new Handler(context.getMainLooper());
	}

	static String path(int command) {
		// Unnamed codes still give a path, for example 3 becomes "command3".
		switch (command) {
		case COMMAND_ACTIVATE:
			return "activate";
		case COMMAND_CONTENTS:
			return "contents";
		case COMMAND_KEYWORD_COLLECT:
			return "keyword";
		case COMMAND_REWARD_HISTORY:
			return "reward_history";
		default:
			return "command" + command;
		}
	}

	/**
	 * @param deliver whether the answer is wanted; without it (or without a callback) the answer
	 *                is dropped
	 */
	public void request(final int command, final Map<String, String> params, final boolean deliver,
			final ApiCallback callback) {
		// A fresh thread for every call, with no pool or queue, so requests started close together
		// run at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long start = SystemClock.elapsedRealtime();
				// The system property is read on every request, so changing it affects later
				// requests only; COMMAND_CONTENTS goes to server + "/contents".
				final String response = post(System.getProperty("pluslock.server", DEFAULT_SERVER) + "/" + path(command), params);
				// The delay covers encoding, connecting, sending and reading, timed with the
				// elapsed realtime clock, so wall-clock changes don't distort it.
				final long delay = SystemClock.elapsedRealtime() - start;
				// The request is sent even when deliver is false; only the answer is dropped.
				if (deliver && callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(command, response, delay);
						}
					});
				}
			}
		}).start();
	}

	private static String post(String address, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs follow the map's iteration order; a null params map throws here and the
			// request ends as null.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty string, while a null key makes encode throw,
				// which also ends in null.
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			// Connecting and reading each have their own 10-second limit, so a slow reply can take
			// up to about 20 s before failing.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, even another 2xx, and its body is not
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The reply is read in 4 KB chunks until the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
