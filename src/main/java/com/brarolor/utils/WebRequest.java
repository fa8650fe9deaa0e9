/*
 * Sends one form-encoded HTTP request on a fresh thread and posts the chosen callback to the
 * handler. Callbacks must be set before execute, because the worker reads them only after the
 * request ends. reply is volatile, so the callback, running on the handler's thread, sees the text
 * the worker stored. Any HTTP status counts as a reply; only an IOException, such as a failed
 * connection, selects the error callback.
 */
package com.brarolor.utils;

import android.os.Bundle;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP request with the Bundle's strings as form parameters (the body of a POST, the query of a
 * GET), run on its own thread. When the server replies, whatever the status, the reply text is kept
 * and the success callback is posted to the handler; when no reply comes, the error callback is.
 */
public class WebRequest {

	/**
	 * name() is sent as the request method, so the constants must keep the exact HTTP method
	 * names.
	 */
	public enum HttpMethod {
		GET, POST
	}

	final HttpMethod method;
	final Bundle params;
	final Handler handler;
	Runnable successCallback;
	Runnable errorCallback;
	volatile String reply;

	public WebRequest(HttpMethod method, Bundle params, Handler handler) {
		this.method = method;
		this.params = params;
		this.handler = handler;
	}

	public void setSuccessCallback(Runnable callback) {
		successCallback = callback;
	}

	public void setErrorCallback(Runnable callback) {
		errorCallback = callback;
	}

	/** The reply text, null until a reply has come. */
	public String obtainReply() {
		return reply;
	}

	/** Sends the request to the first URL. */
	public void execute(final String... urls) {
		// Only urls[0] is used. Each call starts its own thread, so two calls send two requests
		// that both write reply.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable callback;
				try {
					reply = send(urls[0]);
					callback = successCallback;
				} catch (IOException e) {
					callback = errorCallback;
				}
				// An unset callback means nothing is posted, although on success reply is still
				// stored.
				if (callback != null)
					handler.post(callback);
			}
		}).start();
	}

	String encodeParams() throws IOException {
		// Keys follow the Bundle's keySet order, a null value becomes an empty string and other
		// values use toString. For example, a = "x y" and b = null give "a=x+y&b=".
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		return form.toString();
	}

	String send(String url) throws IOException {
		String form = encodeParams();
		// For example, a URL ending "/p?x=1" with form "a=2" ends "/p?x=1&a=2", and an empty form
		// leaves the URL unchanged.
		if (method == HttpMethod.GET && form.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				// The body is encoded before fixed-length streaming is set, so the declared length
				// is the exact byte count written.
				byte[] body = form.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// For statuses of 400 and above, the error body becomes the reply. A null stream,
			// which getErrorStream can return, gives an empty reply.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				text.write(buffer, 0, n);
			if (in != null)
				in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return text.toString("UTF-8");
		} finally {
			// Runs on success and on an IOException alike, so the connection is always released.
			connection.disconnect();
		}
	}
}
