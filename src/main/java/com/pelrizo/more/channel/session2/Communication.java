package com.pelrizo.more.channel.session2;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Base642;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Md5Digest;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StatusCodes;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Class that handles communications with the server.
 */
public abstract class Communication
{

	protected static final String gatewayPath = "Gateway.aspx";
	/** Logger */
	private static final Logger log = new Logger();
	/** instance */
	protected static Communication instance;
	protected static boolean autoConnect = Settings.getBoolean("auto.connect", true);
	/**
	 * Defaults to 0, which equals ConnectionMode.ONLINE, so isOnline is true until setMode is
	 * called.
	 */
	private static int mode;
	protected static String networkConnection = Settings.getString("network.connection");
	protected static String syncServer = Settings.getString("sync.server", "sync.example/gateway/Gateway.aspx");
	protected static int syncTimeout;
	private static int state;
	/**
	 * Base64 of the MD5 digest of the device property named by imei.key. It is sent as "key" with
	 * every login.
	 */
	protected static final String key;
	protected final MainKernel ui;
	static
	{
		if (!syncServer.toLowerCase().startsWith("http://")
				&& !syncServer.toLowerCase().startsWith("https://"))
			syncServer = "https://" + syncServer;
		// Seconds. internalSend multiplies it by 1000 and uses it only when the caller passes -1
		// and the value is positive.
		syncTimeout = Settings.getInt("sync.timeout", 180);
		state = ConnectionState.OFFLINE;
		String imeiKey = Settings.getString("imei.key", "com.nokia.mid.imei");
		String imei = System.getProperty(imeiKey);
		// Without the property a fixed constant is hashed, so every such device sends the same
		// key.
		if (imei == null) imei = "00000000-0000-0000-0000-000000000000";
		byte[] bytes = null;
		try
		{
			// ASCII bytes keep the digest independent of the platform default charset. The default
			// is used only if ASCII is unsupported.
			bytes = imei.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			bytes = imei.getBytes();
		}
		Md5Digest digest = Md5Digest.newInstance();
		key = Base642.encode(digest.digest(bytes));
	}

	/** Array with session cookies */
	protected static Sequence sessionCookies = new ArrayList();
	protected static boolean sendLocation = Settings.getBoolean("communication.send.location", false);

	/**
	 * Creates the communication handler bound to the given UI.
	 */
	protected Communication(MainKernel ui)
	{
		this.ui = ui;
	}

	/**
	 * Executes a flow on the server when online.
	 * 
	 * @param sessionId
	 *            The ID of the session.
	 * @param operation
	 *            The flow to be executed.
	 * @param parameters
	 *            The parameters for the flow.
	 * @param options
	 *            The call options, may be <code>null</code>.
	 * @param kernelName
	 *            The name of the kernel.
	 * @return the server response, or an error response
	 */
	public static ServiceResponse executeFlow(String sessionId, String operation, Dictionary2 parameters, Dictionary2 options, String kernelName,
			int timeout, boolean allowRetry)
	{
		ServiceResponse response;
		try
		{
			// Offline mode returns code 4 without touching the network. Any exception below
			// becomes code 1.
			if (isOnline())
			{
				// Create the headers to send
				Dictionary2 headers = new Hashtable();
				headers.put("service", "process");
				headers.put("method", "executeFlow");
				headers.put("session", sessionId);
				// Options
				if (options == null) options = new Hashtable();
				options.put("kernel", kernelName);
				options.put("flow", operation);
				options.put("time", DateTime.utcNow());
				// mode is sent only outside production.
				if (!"production".equals(Settings.getString("channel.mode", "production")))
					options.put("mode", Settings.getString("channel.mode"));

				if (sendLocation)
				{
					Dictionary2 params = new Hashtable();
					params.put("blocking", false);
					// Non-blocking read. A null or empty result leaves lat and lng out.
					Dictionary2 value = (Dictionary2) ConnectorRegistry.execute("gps", "getPosition", params);
					if (value != null && value.count() > 0)
					{
						options.put("lat", value.get("latitude"));
						options.put("lng", value.get("longitude"));
					}
				}
				// Add parameters to list
				ArrayList args = new ArrayList(new Object[] { parameters });

				ServiceResponse serviceResponse = new ServiceResponse(args, options);
				byte[] body = serviceResponse.toBytes(false);

				// The packet is split into chunks bounded by encoder.maxsize, which defaults to
				// -1.
				Serializer serializer = new Serializer(body, Settings.getInt("encoder.maxsize", -1), true);
				// Set once, so every chunk and follow-up request of this call carries the same
				// callId.
				headers.put("callId", Long.toString(System.currentTimeMillis()));
				String received;
				do
				{
					String encoded = serializer.encode();
					// execute is true only on the final chunk.
					headers.put("execute", !serializer.hasMore());
					String packetHeader = Serializer.serialize(headers);
					// Only the reply to the last chunk is kept; replies to earlier chunks are
					// discarded.
					received = instance.internalSend(encoded, packetHeader, timeout, allowRetry);
				}
				while (serializer.hasMore());

				// get remaining content
				Deserializer deserializer = new Deserializer();
				deserializer.append(received);
				// Fetches further reply parts by sending empty bodies with the last headers
				// (execute true), until the deserializer reports nothing left.
				while (deserializer.hasMore())
				{
					String empty = "";
					String packetHeader = Serializer.serialize(headers);
					received = instance.internalSend(empty, packetHeader, timeout, allowRetry);
					deserializer.append(received);
				}
				// save all packets to ServiceResponse
				response = ServiceResponse.from(deserializer.getResult());

			}
			else
			{
				response = new ServiceResponse(StatusCodes.OFFLINE, "mbpm-offline-error");
			}
		}
		catch (Exception e)
		{
			Logger.error(log, "executeOnline", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * Executes a flow on the server when online, without call options.
	 * 
	 * @param sessionId
	 *            The ID of the session.
	 * @param operation
	 *            The flow to be executed.
	 * @param parameters
	 *            The parameters for the flow.
	 * @param kernelName
	 *            The name of the kernel.
	 * @return the server response, or an error response
	 */
	public static ServiceResponse executeFlowDefault(String sessionId, String operation, Dictionary2 parameters, String kernelName, int timeout, boolean allowRetry)
	{
		return executeFlow(sessionId, operation, parameters, null, kernelName, timeout, allowRetry);
	}

	/**
	 * Does the login request to MBPM and processes the response. On failure
	 * an error response is returned.
	 * 
	 * @param username
	 *            The User login name.
	 * @param password
	 *            The User password.
	 * @param organizationalUnit
	 *            The User organizational unit.
	 * @param language
	 *            The User language.
	 * @param userSettings
	 *            if should return user settings
	 * @return the server response, or an error response
	 */
	public static ServiceResponse login(String username, String password, String organizationalUnit, String group, String language, String timeZone,
			int loginMode, String versionInfo, String info, String userAgent, String uuid, String modelKey, boolean userSettings, boolean refresh,
			boolean allowRetry)
	{
		ServiceResponse response;
		try
		{
			// Create the headers to send
			Dictionary2 headers = new Hashtable();
			headers.put("service", "process");
			headers.put("method", "login");
			headers.put("version", versionInfo);
			headers.put("appVersion", info);

			// Create the list of parameters
			Dictionary2 params = new Hashtable();
			params.put("user", username);
			params.put("password", password);
			params.put("orgunit", organizationalUnit);
			params.put("group", group);
			params.put("language", language);
			params.put("timezone", timeZone);
			// With login.legacy the fixed string "j2me" is sent as channel; otherwise the numeric
			// loginMode is sent.
			if (Settings.getBoolean("login.legacy", false))
			{
				params.put("channel", "j2me");
			}
			else
			{
				params.put("channel", loginMode);
			}
			// orgunit.autoselect is sent only when disabled.
			if (!Settings.getBoolean("orgunit.autoselect", true))
			{
				params.put("orgunit.autoselect", false);
			}
			if (userSettings)
			{
				params.put("userSettings", true);
			}
			params.put("key", key);
			params.put("version", versionInfo);
			params.put("appVersion", info);
			params.put("userAgent", userAgent);
			params.put("modelKey", modelKey);
			params.put("encoder.maxsize", Settings.getInt("encoder.maxsize", -1));
			params.put("encoder.compress", Settings.getBoolean("encoder.compress", true));

			if (!StringUtils.isEmpty(uuid))
			{
				params.put("deviceUUID", uuid);
			}

			if (refresh)
			{
				params.put("revalidate", true);
			}

			// Prepare the request
			String bodyStr = new ServiceResponse(new Object[] { params }).getString();
			String headerStr = Serializer.serialize(headers);

			// Login uses login.timeout (default 30, in seconds) instead of sync.timeout.
			response = sendRequest(bodyStr, headerStr, Settings.getInt("login.timeout", 30), allowRetry);
			// Code 6 replaces the response only when the server flags upgrade and the subclass
			// also reports that an upgrade is required.
			if (response.getAttributes() != null)
			{
				if (ValueUtils.toBoolean(response.getAttributes().get("upgrade"), false))
				{
					if (getInstance().isUpgradeRequired())
					{
						response = new ServiceResponse(6);
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(log, "login", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * @return the instance
	 */
	protected static Communication getInstance()
	{
		// Logs but still returns null, so instance must be set before any static call.
		if (instance == null)
		{
			Logger.error(log, "You cannot call communication before initializing it.");
		}
		return instance;
	}

	/**
	 * This pings the server and checks to see if it is responsive
	 * 
	 * @return the time the ping took to execute
	 * @throws IOException
	 *             if no connectivity exists
	 */
	public static long pingServer() throws IOException
	{
		// Only the host of syncServer is pinged; its scheme, port and path are ignored.
		if (!instance.isNetworkAvailable()) { throw new IOException("no connectivity"); }

		URL serverURL = new URL(syncServer);
		int defaultTimeout = 500;
		String host = serverURL.getHost();

		return instance.pingHost(host, defaultTimeout);
	}

	/**
	 * Pings the server against a configurable response time limit.
	 * 
	 * @return <code>true</code> when there is no network, when a ping fails,
	 *         or when two pings both exceed the limit; <code>false</code>
	 *         otherwise
	 */
	public static boolean isServerUnresponsive()
	{
		boolean result = true;

		if (isConnected())
		{
			int maxResponseTime = Settings.getInt("sync.maxresponsetime", 400);

			try
			{
				// The && short-circuits: the second ping runs only when the first exceeds the
				// limit. So a slow ping followed by a fast one leaves the result false.
				if (pingServer() > maxResponseTime && pingServer() > maxResponseTime)
				{
					return result;
				}
				result = false;
			}
			catch (IOException e)
			{
				// ping failed, result stays true
			}
		}

		return result;
	}

	/**
	 * Checks whether the network connection is available.
	 * 
	 * @return if the network connection is available
	 */
	public static boolean isConnected()
	{
		return Communication.getInstance().isNetworkAvailable();
	}

	/**
	 * Checks whether the connection mode is not offline.
	 * 
	 * @return if the communication mode is online
	 */
	public static boolean isOnline()
	{
		return mode != ConnectionMode.OFFLINE;
	}

	/**
	 * Sends a request to the server.
	 * 
	 * @param bodyStr
	 *            The body of the request.
	 * @param headerStr
	 *            The request headers.
	 * @return The response.
	 */
	protected static ServiceResponse sendRequest(String bodyStr, String headerStr, int timeout, boolean allowOnError)
	{
		String receivedData = instance.internalSend(bodyStr, headerStr, timeout, allowOnError);
		Logger.debug(log, "Before response parsed (length - " + receivedData.length() + ")");
		ServiceResponse response = new ServiceResponse(receivedData);
		// Above 100000 bytes (measured in the default charset) the subclass is asked to collect
		// garbage after parsing.
		if (receivedData.getBytes().length > 100000)
		{
			Logger.debug(log, "Communication Profiler-micro send: bytes - " + receivedData.getBytes().length);
			getInstance().collectGarbage();
		}
		Logger.debug(log, "After response parsed");
		return response;
	}

	/**
	 * Requests the pending operations download from the server.
	 * 
	 * @param sessionId
	 *            The ID of the session.
	 * @param parameters
	 *            Not used.
	 * @param kernelName
	 *            Not used.
	 * @return the server response, or an error response
	 */
	public static ServiceResponse download(String sessionId, Dictionary2 parameters, String kernelName)
	{
		ServiceResponse response;
		try
		{

			// Create the headers to send
			Dictionary2 headers = new Hashtable();
			headers.put("service", "operations");
			headers.put("method", "download");
			headers.put("session", sessionId);

			String bodyStr = "";

			String headerStr = Serializer.serialize(headers);

			// -1 selects sync.timeout. download, executeOperation and readModel allow retries;
			// search, checkUserActive and logout do not.
			response = sendRequest(bodyStr, headerStr, -1, true);

		}
		catch (Exception e)
		{
			Logger.error(log, "executeControlOperation", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * Executes an operation on the server.
	 * 
	 * @param sessionId
	 *            The ID of the session.
	 * @param parameters
	 *            The parameters for the operation.
	 * @param kernelName
	 *            Not used.
	 * @return the server response, or an error response
	 */
	public static ServiceResponse executeOperation(String sessionId, Dictionary2 parameters, String kernelName)
	{
		ServiceResponse response;
		try
		{

			// Create the headers to send
			Dictionary2 headers = new Hashtable();
			headers.put("service", "operations");
			headers.put("method", "execute");
			headers.put("session", sessionId);

			String bodyStr = Serializer.serialize(parameters);

			String headerStr = Serializer.serialize(headers);

			response = sendRequest(bodyStr, headerStr, -1, true);

		}
		catch (Exception e)
		{
			Logger.error(log, "executeControlOperation", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * Searches the given entity for the user name.
	 * 
	 * @param username
	 *            the username
	 * @param versionInfo
	 *            the version information
	 * @param info
	 *            the info
	 * @param valueField
	 *            the entity to search on
	 * @return the user data retrieved
	 */
	public static ServiceResponse search(String username, String versionInfo, String info, String valueField)
	{

		Dictionary2 headers = new Hashtable();
		headers.put("service", "process");
		headers.put("method", "login");
		headers.put("version", versionInfo);
		headers.put("appVersion", info);

		// Create the list of parameters
		Dictionary2 params = new Hashtable();
		params.put("user", username);
		params.put("$operation", "search");
		params.put("entity", valueField);
		params.put("value.0", username);
		params.put("encoder.maxsize", Settings.getInt("encoder.maxsize", -1));
		params.put("encoder.compress", Settings.getBoolean("encoder.compress", true));

		Sequence list = new ArrayList();
		list.add(params);

		// Prepare the request
		String bodyStr = new ServiceResponse(list).getString();
		String headerStr = Serializer.serialize(headers);
		ServiceResponse response = sendRequest(bodyStr, headerStr, -1, false);

		return response;

	}

	/**
	 * Checks whether the user is active.
	 * 
	 * @param username
	 *            the username
	 * @param password
	 *            the given password
	 * @param versionInfo
	 *            the version information
	 * @param info
	 *            the info
	 * @return the user data retrieved
	 */
	public static ServiceResponse checkUserActive(String username, String password, String versionInfo, String info)
	{

		Dictionary2 headers = new Hashtable();
		headers.put("service", "process");
		headers.put("method", "login");
		headers.put("version", versionInfo);
		headers.put("appVersion", info);

		// Create the list of parameters
		Dictionary2 params = new Hashtable();
		params.put("user", username);
		params.put("password", password);
		params.put("$operation", "isUserActive");
		params.put("encoder.maxsize", Settings.getInt("encoder.maxsize", -1));
		params.put("encoder.compress", Settings.getBoolean("encoder.compress", true));

		Sequence list = new ArrayList();
		list.add(params);

		// Prepare the request
		String bodyStr = new ServiceResponse(list).getString();
		String headerStr = Serializer.serialize(headers);
		ServiceResponse response = sendRequest(bodyStr, headerStr, -1, false);

		return response;

	}

	/**
	 * @return the networkMode
	 */
	public static int getMode()
	{
		return mode;
	}

	/**
	 * Logout of the session.
	 * 
	 * @param sessionId
	 *            the session id to logout against
	 * @return the server response, or an error response
	 */
	public static ServiceResponse logout(String sessionId)
	{
		ServiceResponse response;
		try
		{
			// Create the headers to send
			Dictionary2 headers = new Hashtable();
			headers.put("service", "process");
			headers.put("method", "login");
			headers.put("session", sessionId);

			// Create the list of parameters
			Dictionary2 params = new Hashtable();
			params.put("$operation", "logout");

			// Prepare the request
			String bodyStr = new ServiceResponse(new Object[] { params }).getString();
			String headerStr = Serializer.serialize(headers);
			response = sendRequest(bodyStr, headerStr, -1, false);
		}
		catch (Exception e)
		{
			Logger.error(log, "logout", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * Read data model.
	 * 
	 * @param sessionId
	 *            the session id
	 * @return the server response, or an error response
	 */
	public static ServiceResponse readModel(String sessionId)
	{
		ServiceResponse response;
		try
		{
			// Create the headers to send
			Dictionary2 headers = new Hashtable();
			headers.put("service", "data");
			headers.put("method", "readModel");
			headers.put("session", sessionId);

			// Prepare the request
			ServiceResponse serviceResponse = new ServiceResponse();
			String bodyStr = serviceResponse.getString();
			String headerStr = Serializer.serialize(headers);
			response = sendRequest(bodyStr, headerStr, -1, true);
		}
		catch (Exception e)
		{
			Logger.error(log, "login", e);
			response = new ServiceResponse(StatusCodes.FAILED);
		}
		return response;
	}

	/**
	 * Sets the connection mode.
	 * 
	 * @param mode
	 *            the mode to switch to.
	 */
	public static void setMode(int mode)
	{
		Communication.mode = mode;
	}

	/**
	 * This pings the given server and checks to see how long it took the server
	 * to respond to the ping
	 * 
	 * @return the time the ping took to execute
	 * @param hostname
	 *            The address to ping.
	 * @param timeout
	 *            The time to wait for a response.
	 * @throws IOException
	 *             if no connectivity exists
	 */
	protected abstract long pingHost(String hostname, int timeout) throws IOException;

	/**
	 * This checks if the current network connection is available
	 * 
	 * @return if the network connection is available.
	 */
	protected boolean isNetworkAvailable()
	{
		return true;
	}

	protected abstract boolean isUpgradeRequired();

	/**
	 * Sends the given data to the server.
	 * 
	 * @param connectionTimeout
	 *            Connection timeout in milliseconds.
	 * @param readTimeout
	 *            Read timeout in milliseconds.
	 * @param cookieStr
	 *            The request cookies, may be <code>null</code>
	 * @param data
	 *            The data to send
	 * @param headers
	 *            The request headers
	 * @return the connection
	 * @throws IOException
	 *             If an I/O error occurs
	 */
	protected abstract Object sendData(int connectionTimeout, int readTimeout, String cookieStr, byte[] data, String headers) throws IOException;

	/**
	 * Collects Java garbage
	 */
	protected void collectGarbage()
	{
		System.gc();
	}

	/**
	 * Gets the stream for reading from connection.
	 * 
	 * @param connection
	 *            The connection.
	 * @throws IOException
	 *             If an I/O error occurs
	 * @return the input stream
	 */
	protected abstract InputStream openInputStream(Object connection) throws IOException;

	/**
	 * Gets the response cookies.
	 * 
	 * @return The response cookies.
	 */
	protected abstract String getResponseCookies(Object connection);

	/**
	 * Closes the given connection.
	 * 
	 * @param connection
	 *            The connection.
	 */
	protected abstract void closeConnection(Object connection);

	/**
	 * Sends the given data to the server, retrying on network errors when
	 * allowed.
	 * 
	 * @param data
	 *            The data to send
	 * @param headers
	 *            The request headers
	 * @param receiveTimeout
	 *            The receive timeout in seconds, -1 means use default.
	 * @param canRetry
	 *            If the request may be retried
	 * @return the response text, or a serialized error response
	 */
	protected String internalSend(String data, String headers, int receiveTimeout, boolean canRetry)
	{
		boolean retry = false;
		boolean noConnectivity = false;
		long startTime = System.currentTimeMillis();
		String cookieStr = null;
		int connectionTimeout = 5000;
		int readTimeout = receiveTimeout;
		// Caller timeouts are in seconds. Example: -1 with sync.timeout 180 gives 180000 ms, and
		// 30 gives 30000 ms. -1 with sync.timeout of 0 or less is passed on as -1.
		if (receiveTimeout == -1)
		{
			if (syncTimeout > 0)
			{
				readTimeout = syncTimeout * 1000;
			}
		}
		else
			readTimeout *= 1000;

		// With canRetry, the first failure is retried silently. Later failures ask the user, or
		// show an error, unless there is no connectivity.
		int errorCounter = 1;
		do
		{
			retry = false;
			// The cookie string is rebuilt on each attempt from the current session list.
			cookieStr = null;

			try
			{
				Logger.debug(log, "COMMUNICATION: Before request prepared");
				// check connectivity
				if (!instance.isNetworkAvailable()) { throw new IOException("no connectivity"); }
				byte[] bytes = null;
				String charset = null;
				try
				{
					bytes = data.getBytes("UTF-8");
					charset = "UTF-8";
				}
				catch (UnsupportedEncodingException e)
				{
					Logger.warn(log, "COMMUNICATION: Unable to use UTF-8 encoding. Using default encoding.");
					bytes = data.getBytes();
				}

				// Build request cookie string
				int i = 0;
				// Entries are joined with ';', e.g. a=1 and b=2 give a=1;b=2. The string stays
				// null when the list is empty.
				while (i < sessionCookies.count())
				{
					String temp = (String) sessionCookies.get(i);
					if (cookieStr != null)
					{
						cookieStr += ";" + temp;
					}
					else
					{
						cookieStr = temp;
					}
					i++;
				}

				Logger.debug(log, "COMMUNICATION: Before request sent");
				Object connection = getInstance().sendData(connectionTimeout, readTimeout, cookieStr, bytes, headers);
				// Above 100000 bytes the subclass is asked to collect garbage once the request is
				// sent.
				if (bytes.length > 100000)
				{
					Logger.debug(log, "Communication Profiler-micro internalSend: bytes - " + bytes.length);
					getInstance().collectGarbage();
				}
				Logger.debug(log, "COMMUNICATION: After request sent");

				Logger.debug(log, "COMMUNICATION: Before response received");
				InputStream inputStream = getInstance().openInputStream(connection);
				InputStreamReader isr = new InputStreamReader(inputStream, charset);
				char buffer[] = new char[1024];
				int bytesRead = -1;

				StringBuffer sb = new StringBuffer();
				while ((bytesRead = isr.read(buffer, 0, buffer.length)) != -1)
				{
					sb.append(buffer, 0, bytesRead);
				}
				Logger.debug(log, "COMMUNICATION: stream closed " + sb.length() + " chars");
				inputStream.close();
				Logger.debug(log, "COMMUNICATION: After response received");

				// Save the session cookies
				String responseCookies = getInstance().getResponseCookies(connection);
				if (responseCookies != null)
				{
					// A response with cookies replaces the whole list, and fragments without '='
					// are dropped. A response without cookies keeps the previous list.
					sessionCookies = new ArrayList();
					String cookies[] = StringUtils.split(responseCookies, ';');
					for (int counter = 0; counter < cookies.length; counter++)
					{
						if (cookies[counter].indexOf("=") != -1)
						{
							sessionCookies.add(cookies[counter]);
						}
					}
				}

				// Close connection
				getInstance().closeConnection(connection);

				Logger.info(log, "Communication Profiler-macro: internalSend finished in {0}ms", new Long(System.currentTimeMillis() - startTime));

				return sb.toString();
			}
			catch (IOException e)
			{
				Logger.error(log, "COMMUNICATION: IOException", e);
			}
			catch (Exception e)
			{
				Logger.error(log, "COMMUNICATION: send:Exception", e);
			}

			// No connectivity
			noConnectivity = !instance.isNetworkAvailable();

			if (canRetry)
			{
				if (errorCounter > 0)
				{
					Logger.info(log, "Network Error, silently retrying");
					retry = true;
					errorCounter--;
				}
				else
				{
					if (!noConnectivity)
					{
						// With the question disabled, the error is shown and retry stays false,
						// which ends the loop.
						if (Settings.getBoolean("communication.disableretryquestion", false))
						{
							instance.ui.showErrorKey(ResourceManager.resolveKey("mbpm-comm-error"));
						}
						else
						{
							Logger.info(log, "Network Error, asking user if he wants to retry");
							retry = instance.ui.askConfirm(ResourceManager.resolveKey("mbpm-server-error-qst"), ResourceManager.resolveKey("mbpm-comms"));
						}
					}
					else
					{
						retry = false;
					}
				}
			}
			// Doubles after each failed attempt: 5000, 10000, 20000 ms and so on.
			connectionTimeout *= 2;
		}
		while (retry);
		// Failures are returned as a serialized response and never thrown: code 91 NO_CONNECTIVITY
		// or code 1 NETWORK.
		return new ServiceResponse(noConnectivity ? 91 : 1, noConnectivity ? "NO_CONNECTIVITY"
				: "NETWORK").getString();
	}

	public int getState()
	{
		return state;
	}

	public void setState(int value)
	{
		// Only the four ConnectionState values are stored; any other value is ignored.
		if (state != value)
		{
			switch (value)
			{
				case ConnectionState.ONLINE:
					state = value;
					break;
				case ConnectionState.OFFLINE:
					state = value;
					break;
				case ConnectionState.PAUSED:
					state = value;
					break;
				case ConnectionState.DISABLED:
					state = value;
					break;
				default:
					break;
			}
		}
	}

}
