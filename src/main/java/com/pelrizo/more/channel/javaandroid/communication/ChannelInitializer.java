/*
 * Carries the channel's packets over HTTP: initialize normalizes the server address and installs
 * an instance, and submit passes a serialized packet to the inherited sendRequest. sendData posts
 * on a new connection and returns it as an Object, which openInputStream, getResponseCookies and
 * closeConnection cast back to HttpURLConnection. The URL is kept in the shared static syncServer,
 * so initialize must run before sending for the scheme to be present.
 */
package com.pelrizo.more.channel.javaandroid.communication;

import android.content.Context;

import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.session2.ConnectionMode;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's transport to the gateway: each packet is an HTTP POST to the sync.server URL. The body
 * is the packet text in UTF-8; the serialized header dictionary travels URL-encoded in the query
 * parameter "header"; session cookies go in the Cookie header and come back in Set-Cookie.
 */
public class ChannelInitializer extends Communication
{
	public ChannelInitializer(MainKernel ui)
	{
		super(ui);
	}

	/**
	 * Installs the transport for the given UI. The server address is read again, so a sync.server
	 * override set before this start is used, and each start begins in online mode.
	 */
	public static void initialize(MainKernel ui)
	{
		String server = Settings.getString("sync.server", syncServer);
		if (!server.toLowerCase().startsWith("http://") && !server.toLowerCase().startsWith("https://"))
			server = "https://" + server;
		syncServer = server;
		setMode(ConnectionMode.ONLINE);
		instance = new ChannelInitializer(ui);
	}

	/**
	 * Sends an already serialized body and header packet and returns the parsed reply.
	 */
	public static ServiceResponse submit(String body, String headers, int timeout, boolean allowRetry)
	{
		return sendRequest(body, headers, timeout, allowRetry);
	}

	@Override
	protected Object sendData(int connectionTimeout, int readTimeout, String cookieStr, byte[] data, String headers) throws IOException
	{
		// The query separator depends on the URL: .../sync gets ?header=..., while .../sync?a=1
		// gets &header=...; URLEncoder turns spaces into + and reserved characters into %XX
		// escapes.
		URL url = new URL(syncServer + (syncServer.indexOf('?') < 0 ? "?" : "&") + "header=" + URLEncoder.encode(headers, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(connectionTimeout);
		// -1 (no sync.timeout) leaves the read without a limit.
		if (readTimeout > 0)
			connection.setReadTimeout(readTimeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		if (cookieStr != null)
			connection.setRequestProperty("Cookie", cookieStr);
		// Fixed-length mode sends Content-Length up front and streams the body without buffering
		// it; writing a count other than data.length bytes fails with an IOException.
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream out = connection.getOutputStream();
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
		// Nothing of the response is read here; its status and body are read later through
		// openInputStream.
		return connection;
	}

	@Override
	protected InputStream openInputStream(Object connection) throws IOException
	{
		HttpURLConnection http = (HttpURLConnection) connection;
		// Any status but 200 counts as a network failure, like a broken connection.
		if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + http.getResponseCode());
		return http.getInputStream();
	}

	/**
	 * The name=value parts of the Set-Cookie headers joined with ';', or null when there are none.
	 */
	@Override
	protected String getResponseCookies(Object connection)
	{
		List<String> cookies = ((HttpURLConnection) connection).getHeaderFields().get("Set-Cookie");
		if (cookies == null || cookies.isEmpty())
			return null;
		StringBuilder result = new StringBuilder();
		for (String cookie : cookies)
		{
			if (result.length() > 0)
				result.append(';');
			// Cookie attributes after the first ';' are dropped, so 'a=1; Path=/' and 'b=2' join
			// as 'a=1;b=2'.
			int end = cookie.indexOf(';');
			result.append(end < 0 ? cookie : cookie.substring(0, end));
		}
		return result.toString();
	}

	@Override
	protected void closeConnection(Object connection)
	{
		((HttpURLConnection) connection).disconnect();
	}

	/**
	 * Times a TCP connect to the host on the port of the sync.server URL.
	 */
	@Override
	protected long pingHost(String hostname, int timeout) throws IOException
	{
		URL server = new URL(syncServer);
		// getPort is -1 when the URL names no port, so the scheme's default is used: 443 for
		// https, 80 for http.
		int port = server.getPort() < 0 ? server.getDefaultPort() : server.getPort();
		long start = System.currentTimeMillis();
		Socket socket = new Socket();
		try
		{
			// The host comes from the caller but the port from syncServer; a refused or timed-out
			// connect throws before any time is returned.
			socket.connect(new InetSocketAddress(hostname, port), timeout);
		}
		finally
		{
			socket.close();
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * The server sets "upgrade" only when this version may no longer log in, and this build has no
	 * other source to weigh it against, so the upgrade is required.
	 */
	@Override
	protected boolean isUpgradeRequired()
	{
		return true;
	}

	/**
	 * Asks Android's connectivity service through the application; outside Android (no
	 * application context) the network is taken as available and failures show on sending.
	 */
	@Override
	protected boolean isNetworkAvailable()
	{
		Object app = MainKernel.getAppInfo();
		return !(app instanceof Context) || DeviceUtils.isNetworkAvailable((Context) app);
	}
}
