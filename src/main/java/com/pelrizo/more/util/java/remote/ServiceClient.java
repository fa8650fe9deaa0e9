package com.pelrizo.more.util.java.remote;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Generic service client
 */
public class ServiceClient {

	// Logger, also used as the lock for availableSlots
	private static final Logger log = new Logger();

	// Cookies sent with each request
	private static final Sequence cookies = new ArrayList();

	// Holds the last time in UTC we couldn't reach the server (if an invocation fails because of a network error)
	private static DateTime lastFailureTime = DateTime.minValue();
	// Holds how many services can be invoked at a given time
	private static int availableSlots = 5;

	/**
	 * Defines a value that indicates whether the client always answers as offline (not being able to reach the server)
	 * @setting service.offline
	 */
	private static boolean offline;

	/**
	 * Defines the service location (host/path)
	 * @setting service.Location
	 */
	private static String location;

	/**
	 * Defines the service invocation url pattern
	 * @setting service.Location-pattern
	 */
	private static String locationPattern;

	/**
	 * Defines the default service invocation timeout (if not defined explicitly in the constructor)
	 * @setting service.Timeout
	 */
	private static int defaultTimeout;

	/**
	 * Class static constructor
	 */
	static {
		try {
			// Get settings values
			offline = Settings.getBoolean("service.offline", false);
			location = Settings.getString("service.Location", "localhost/server");
			locationPattern = Settings.getString("service.Location-pattern", "http://<location>/<service>.aspx");

			// Timeout is negative for no timeout (-1) or default (-2)
			String t = Settings.getString("service.Timeout");
			if ("infinite" == t)
				defaultTimeout = -1;
			else if (t == null)
				defaultTimeout = -2;
			else {
				defaultTimeout = ValueUtils.toInt(t);
				// A negative configured number is treated as the default (-2).
				if (defaultTimeout < 0)
					defaultTimeout = -2;
			}
			// Proxy settings are read but not applied
			var proxyAddress = Settings.getString("proxy.address");
			if (StringUtils.isNullOrEmpty(proxyAddress)) {
			}
		}
		catch (Exception e) {
			// Use default values
			location = "localhost/server";
			// The offline flag is not reassigned here, so it keeps any value read before the
			// exception, or false.
			locationPattern = "http://<location>/<service>.aspx";
			defaultTimeout = -2;
		}
	}

	/// Used url to execute the service
	private String baseUrl;
	/// Used timeout for service invocations
	public int timeout;

	/**
	 * Creates a channeling client for the specified service
	 * @param name Service name
	 */
	public ServiceClient(String name) {
		this(location, name);
	}

	/**
	 * Creates a channeling client for the specified service
	 * @param location Location
	 * @param name Service name
	 */
	public ServiceClient(String location, String name) {
		this(location, name, defaultTimeout);
	}

	/**
	 * Creates a channeling client for the specified service
	 * @param location Location
	 * @param name Service name
	 * @param timeout Service invocation timeout (milliseconds)
	 */
	public ServiceClient(String location, String name, int timeout) {
		var url = locationPattern.replace("<location>", location).replace("<service>", name);
		var lowerUrl = url.toLowerCase();
		if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
			baseUrl = url;
		else
			baseUrl = "http://" + url;

		// The trailing "?" lets post append the query string directly, as in
		// "...Process.aspx?o=wsExecute&s=abc".
		baseUrl += "?";

		// -1 means no timeout and -2 means the connection default. post only applies values of -1
		// or more.
		this.timeout = timeout;
	}

	/**
	 * Serializes and executes a request
	 * @param p Extra parameters to pass in the request url
	 * @param request Request data
	 * @return Response payload (if any)
	 */
	protected ServiceResponse executeRequest(Dictionary2 p, ServiceResponse request) {
		// Serialize request
		var s = new Serializer(request.toPacket(), Settings.getInt("encoder.maxsize", -1), Settings.getBoolean("encoder.compress", true));
		// One cid, taken from the current time in milliseconds, tags every chunk of a request and
		// every follow-up fetch, so the server can join the parts.
		var cid = Long.toString(System.currentTimeMillis());
		// This loop ends only through the return after the last chunk.
		do {
			var y = s.encode();
			p.put("cid", cid);
			// "e" is true only on the last chunk. Responses to earlier chunks are discarded, and
			// only the last one is decoded.
			p.put("e", !s.hasMore());
			var x = post(y, p);

			if (!s.hasMore()) {
				// Deserialize response, fetching any remaining parts
				var d = new Deserializer();
				d.append(x);

				// Remaining response parts are fetched with empty posts that carry the same cid
				// and e=true.
				while (d.hasMore()) {
					p.put("cid", cid);
					p.put("e", true);
					x = post(null, p);

					d.append(x);
				}

				var pac = (Sequence) d.getResult();
				// When nothing is decoded, a ServiceResponse with code 4 is returned rather than
				// null.
				if (pac == null)
					return new ServiceResponse(4);
				return ServiceResponse.from(pac);
			}
		}
		while (true);
	}

	/**
	 * Invokes the server service with the specified payload and query string parameters, returning the server response.
	 * @param payload Data to send to the server
	 * @param params Query string parameters to append to the invocation url
	 * @return Service response
	 */
	protected String post(String payload, Dictionary2 params) {
		// Offline mode returns null without any network access, the same as a failed call.
		if (offline)
			return null;

		// After a network failure, stay offline for 10x the timeout
		if (DateTime.utcNow().subtract(lastFailureTime).getTotalMillis() < timeout * 10) {
			// lastFailureTime starts at minValue, so the first call is never blocked. For example,
			// with a 3000 ms timeout, calls return null for 30 s after a network failure.
			Logger.warn(log, "invoke:Timeout (inside break)");
			return null;
		}

		// Wait for a free service pool slot
		boolean done = false;
		while (!done) {
			// Polls in 10 ms steps while all five slots are taken. An interrupt does not end the
			// wait.
			while (availableSlots == 0) {
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException e) {
					// Do nothing
				}
			}
			synchronized (log) {
				// Checked again under the lock, because another thread may take the last slot
				// after the unlocked check.
				if (availableSlots == 0)
					continue;

				// The finally block below gives this slot back.
				availableSlots--;
				done = true;
			}
		}

		// Build url
		var url = new StringBuilder();
		// Null values are skipped. Keys and values are url-encoded as UTF-8, in the dictionary's
		// enumeration order.
		var paramsEnumerator = params.keys();
		while (paramsEnumerator.hasMoreElements()) {
			var k = (String) paramsEnumerator.nextElement();
			if (params.get(k) != null) {
				if (url.length() > 0)
					url.append("&");

				if (params.get(k) != null)
					url.append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append("=").append(URLEncoder.encode(params.get(k).toString(), StandardCharsets.UTF_8));
			}
		}
		// baseUrl already ends in "?".
		url.insert(0, baseUrl);

		// A missing payload is sent as an empty body
		String data = payload == null ? "" : payload;

		// Invoke service
		int count = 0;
		try {
			var urlToOpen = url.toString();
			var connection = (HttpURLConnection) new URI(urlToOpen).toURL().openConnection();
			// Only the connect timeout is set, and -2 leaves the connection default in place.
			if (timeout >= -1)
				// Sets the connection timeout
				connection.setConnectTimeout(timeout);

			connection.setRequestMethod("POST");
			connection.setInstanceFollowRedirects(true);
			connection.setAllowUserInteraction(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Add cookies
			String cookieValues = null;
			// Stored cookies are joined with ";" in stored order, e.g. "a=1;b=2".
			synchronized (cookies) {
				for (int i = 0; i < cookies.count(); i++) {
					var coo = (String) cookies.get(i);
					if (cookieValues != null)
						coo = cookieValues + ";" + coo;

					cookieValues = coo;
				}
			}
			if (cookieValues != null)
				connection.setRequestProperty("Cookie", cookieValues);

			// Output values to server
			String encName = "UTF-8";
			byte[] bytes;
			try {
				bytes = data.getBytes(encName);
			}
			catch (UnsupportedEncodingException enc) {
				// Fall back to the default encoding
				Logger.warn(log, "Unable to use UTF-8 encoding. Using default encoding.");
				bytes = data.getBytes();
				encName = null;
			}
			// The body has to be written before the response code is read.
			OutputStream os = connection.getOutputStream();
			os.write(bytes, 0, bytes.length);
			os.close();

			// Check the response code is 200
			connection.connect();
			int code = connection.getResponseCode();
			// A non-200 status is handled as an IOException, so it also starts the offline break.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP response code: " + code);

			// Read response
			var s = connection.getInputStream();
			var r = new InputStreamReader(s, encName);

			var buf = new char[1024];
			var result = new StringBuffer();
			while ((count = r.read(buf, 0, buf.length)) != -1)
				result.append(buf, 0, count);

			// Close everything
			r.close();
			s.close();

			// Get new cookies (it clears the current ones)
			String setCookie = connection.getHeaderField("Set-Cookie");
			// One Set-Cookie value replaces all stored cookies. Only parts containing "=" are
			// kept: "sid=1; Path=/; HttpOnly" stores "sid=1" and " Path=/".
			if (setCookie != null) {
				synchronized (cookies) {
					cookies.clear();
					var parts = setCookie.split(";");
					for (int i = 0; i < parts.length; i++) {
						var p = parts[i];
						if (p.indexOf("=") != -1)
							cookies.add(p);
					}
				}
			}

			connection.disconnect();

			// Return response
			return result.toString();
		}
		catch (IOException e) {
			// If a communication error occurs (couldn't reach the server), don't try immediately, only after a time
			Logger.error(log, "invoke:Timeout Url:" + baseUrl, e);
			// Only an IOException (connect failure, timeout or non-200 status) sets the break
			// time. Other exceptions are only logged.
			lastFailureTime = DateTime.utcNow();
		}
		catch (Exception e) {
			Logger.error(log, "invoke:Exception", e);
		}
		finally {
			synchronized (log) {
				availableSlots++;
			}
		}

		// Every failure path returns null, so callers cannot tell offline, break and error apart.
		return null;
	}
}
