/*
 * Stand-in for the platform's gateway (sync.server, Gateway.aspx) and for the signup service's
 * ResetPassword page, which are not available: a small HTTP server on a loopback port for runs and
 * tests. It answers the packets of session2.Communication as the app's transport
 * (javaandroid.communication.ChannelInitializer) sends them: POST, body = packet text, the
 * serialized header dictionary URL-encoded in the query parameter "header". Every reply is computed
 * from the request and from the data folder: users.tsv, model/<table>.tsv (the model handed out at
 * login) and entities/<entity>.tsv (rows it serves and keeps in memory during sync). The files are
 * tab-separated, first line the column names, '#' lines skipped, an empty cell is no value.
 */
package com.pelrizo.more.gateway;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GatewayServer
{
	static final String[] MODEL_TABLES = { "solution", "Module", "Entity", "Attribute", "Flow", "Field", "property", "FlowGroup", "FlowLink", "uiResourceDefinition" };
	/** Flow code of the purchase verification (BrarolorInAppPurchaseManager.verifyPurchase). */
	static final String PURCHASE_FLOW = "f9051dba49";

	/** A kept row: its values, server version, deletion mark and change stamp. */
	static class Row
	{
		Dictionary2 values;
		int version = 1;
		boolean deleted;
		long stamp;
	}

	private final Sequence users;
	private final Dictionary2 model = new Hashtable();
	private String modelKey;
	private final Map<String, Map<String, Row>> tables = new HashMap<>();
	private final Map<String, Dictionary2> sessions = new HashMap<>();
	private final Map<String, Deserializer> incoming = new HashMap<>();
	private final Map<String, Serializer> outgoing = new HashMap<>();
	private HttpServer http;
	private long clock;
	private int counter;

	public GatewayServer(File dataDir) throws IOException
	{
		users = readRows(new File(dataDir, "users.tsv"));
		for (String name : MODEL_TABLES)
			model.put(name, new TableData(readRows(new File(dataDir, "model/" + name + ".tsv")), false));
		modelKey = StringUtils.hash(Serializer.serialize(model));
		File[] files = new File(dataDir, "entities").listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			Sequence rows = readRows(file);
			for (int i = 0; i < rows.count(); i++)
				store(table(file.getName().replace(".tsv", "")), (Dictionary2) rows.get(i), 1);
		}
	}

	/** Starts a server on the loopback port (0 picks a free one) with the default data folder. */
	public static GatewayServer start(int port) throws IOException
	{
		return start(port, new File(System.getProperty("gateway.data", "stubs/com/pelrizo/more/gateway/data")));
	}

	public static GatewayServer start(int port, File dataDir) throws IOException
	{
		GatewayServer server = new GatewayServer(dataDir);
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	/** The sync.server URL that reaches this server. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/gateway/Gateway.aspx";
	}

	/** The entity's rows that are not deleted, as the server keeps them (for tests). */
	public synchronized Sequence rows(String entity)
	{
		return liveRows(entity, false);
	}

	/** Keeps a row of the entity, as the data folder's rows are kept (for tests: values a TSV cell can't hold, such as bytes). */
	public synchronized void put(String entity, Dictionary2 values)
	{
		store(table(entity), values, 1);
	}

	/** The open sessions, as the server keeps them (for tests). */
	public synchronized Sequence sessions()
	{
		return new ArrayList(sessions.values().toArray());
	}

	/** Publishes a model with this row added to the table: the model key changes and the open sessions end. */
	public synchronized void addModelRow(String table, Dictionary2 row)
	{
		((TableData) model.get(table)).add(row);
		modelKey = StringUtils.hash(Serializer.serialize(model));
		sessions.clear();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		GatewayServer server = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1])) : start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Gateway stand-in at " + server.getUrl());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String reply;
		try
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			if (exchange.getRequestURI().getPath().endsWith("/ResetPassword"))
				reply = resetPassword(parseForm(body).getOrDefault("email", query.get("email")));
			else if (query.get("header") == null)
			{
				status = 400;
				reply = "missing header";
			}
			else
				reply = gateway((Dictionary2) Deserializer.deserialize(query.get("header")), body);
		}
		catch (RuntimeException e)
		{
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private String gateway(Dictionary2 headers, String body)
	{
		String call = headers.get("service") + "/" + headers.get("method");
		String sessionId = (String) headers.get("session");
		if (call.equals("process/executeFlow"))
			return executeFlow(headers, body);
		ServiceResponse response;
		if (call.equals("process/login"))
			response = loginService(arguments(body), sessionId);
		else if (sessions.get(sessionId) == null && (call.equals("data/readModel") || call.startsWith("operations/")))
			response = new ServiceResponse(5);
		else if (call.equals("data/readModel"))
			response = new ServiceResponse(0, new Object[] { model });
		else if (call.equals("operations/download"))
			response = new ServiceResponse(0, liveRows("attachment", true));
		else if (call.equals("operations/execute"))
			response = attachment((Dictionary2) Deserializer.deserialize(body));
		else
			response = new ServiceResponse(7, "Unknown service " + call);
		return response.getString();
	}

	/** The first result of a request packet: the parameters of the call. */
	private static Dictionary2 arguments(String body)
	{
		return (Dictionary2) ServiceResponse.from(Deserializer.deserialize(body)).getResults().get(0);
	}

	private ServiceResponse loginService(Dictionary2 params, String sessionId)
	{
		String operation = (String) params.get("$operation");
		Dictionary2 user = findUser((String) params.get("user"));
		if (operation == null)
			return login(params, user);
		if (operation.equals("search"))
			return new ServiceResponse(0, search((String) params.get("entity"), (String) params.get("value.0"), user));
		if (operation.equals("isUserActive"))
			return new ServiceResponse(0, new Object[] { Boolean.valueOf(user != null && isActive(user)) });
		if (operation.equals("logout"))
			return new ServiceResponse(0, new Object[] { Boolean.valueOf(sessionId != null && sessions.remove(sessionId) != null) });
		if (operation.equals("recoverpwd"))
			return user != null && String.valueOf(user.get("email")).equalsIgnoreCase(String.valueOf(params.get("email"))) ? new ServiceResponse(0)
					: new ServiceResponse(3, "Unknown user or e-mail address.");
		return new ServiceResponse(7, "Unknown login operation " + operation);
	}

	/** By login, or by code as the app's session calls (LoginAction) name the user. */
	private Dictionary2 findUser(String login)
	{
		for (int i = 0; login != null && i < users.count(); i++)
			if (login.equals(((Dictionary2) users.get(i)).get("login")) || login.equals(((Dictionary2) users.get(i)).get("code")))
				return (Dictionary2) users.get(i);
		return null;
	}

	private static boolean isActive(Dictionary2 user)
	{
		return ValueUtils.toBoolean(user.get("active"), true);
	}

	/** The password arrives encoded (StringUtils.encodePassword) or, with login.password.encode off, plain. */
	private ServiceResponse login(Dictionary2 params, Dictionary2 user)
	{
		String login = (String) params.get("user");
		String password = (String) params.get("password");
		if (user == null || password == null
				|| !(password.equals(user.get("password")) || password.equals(StringUtils.encodePassword(login, (String) user.get("password")))))
			return new ServiceResponse(3, "Invalid user or password.");
		if (!isActive(user))
			return new ServiceResponse(3, "The user is not active.");
		Sequence orgunits = new ArrayList(StringUtils.split(String.valueOf(user.get("orgunits")), ','));
		String orgunit = (String) params.get("orgunit");
		if (StringUtils.isEmpty(orgunit))
			orgunit = (String) orgunits.get(0);
		else if (!orgunits.contains(orgunit))
		{
			Dictionary2 result = new Hashtable();
			result.put("availableOrgunits", search("OrgUnit", login, user));
			return new ServiceResponse(3, new ArrayList(new Object[] { result }), "The org unit " + orgunit + " is not available to this user.");
		}
		Row unit = table("OrgUnit").get(orgunit);
		Dictionary2 session = new Hashtable();
		session.put("id", UUID.randomUUID().toString().replace("-", ""));
		session.put("user", user.get("code"));
		session.put("userLogin", login);
		session.put("userName", user.get("name"));
		session.put("orgunit", orgunit);
		session.put("orgunitName", unit == null ? orgunit : unit.values.get("name"));
		session.put("orgunits", orgunits);
		session.put("group", StringUtils.isEmpty((String) params.get("group")) ? user.get("group") : params.get("group"));
		session.put("groupName", user.get("groupName"));
		session.put("language", StringUtils.isEmpty((String) params.get("language")) ? user.get("language") : params.get("language"));
		session.put("timezone", params.get("timezone"));
		session.put("userAgent", params.get("userAgent"));
		session.put("channelVersion", params.get("version"));
		session.put("appVersion", params.get("appVersion"));
		session.put("admin", ValueUtils.toBoolean(user.get("admin"), false));
		session.put("modelKey", modelKey);
		if (ValueUtils.toBoolean(params.get("userSettings"), false))
			session.put("userSettings", userSettings((String) user.get("code")));
		Dictionary2 kept = new Hashtable(session);
		kept.put("encoder.maxsize", ValueUtils.toInt(params.get("encoder.maxsize"), -1));
		kept.put("encoder.compress", ValueUtils.toBoolean(params.get("encoder.compress"), true));
		sessions.put((String) session.get("id"), kept);
		// The model goes along only when the client's copy is not the current one.
		if (!modelKey.equals(params.get("modelKey")))
			session.put("model", model);
		return new ServiceResponse(new Object[] { session }, new Hashtable());
	}

	/** OrgUnit rows of the user's org units; for other entities the rows whose code or name is the value. */
	private Sequence search(String entity, String value, Dictionary2 user)
	{
		Sequence result = new ArrayList();
		Sequence units = user == null ? new ArrayList() : new ArrayList(StringUtils.split(String.valueOf(user.get("orgunits")), ','));
		Sequence rows = liveRows(entity, false);
		for (int i = 0; i < rows.count(); i++)
		{
			Dictionary2 row = (Dictionary2) rows.get(i);
			if ("OrgUnit".equals(entity) ? units.contains(row.get("code")) : value != null && (value.equals(row.get("code")) || value.equals(row.get("name"))))
				result.add(row);
		}
		return result;
	}

	private Dictionary2 userSettings(String userCode)
	{
		Dictionary2 result = new Hashtable();
		Sequence rows = liveRows("UserSetting", false);
		for (int i = 0; i < rows.count(); i++)
		{
			Dictionary2 row = (Dictionary2) rows.get(i);
			if (row.get("userCode") == null || row.get("userCode").equals(userCode))
				result.put(row.get("name"), row.get("value"));
		}
		return result;
	}

	/**
	 * Collects the request chunks of a call (session and callId) until "execute", runs it, and
	 * answers in chunks of the session's encoder.maxsize; an empty body fetches the next chunk.
	 */
	private String executeFlow(Dictionary2 headers, String body)
	{
		Dictionary2 session = sessions.get(headers.get("session"));
		String call = headers.get("session") + "/" + headers.get("callId");
		if (body.length() > 0)
		{
			Deserializer request = incoming.computeIfAbsent(call, k -> new Deserializer());
			request.append(body);
			// The client drops the replies to the chunks before the last.
			if (!ValueUtils.toBoolean(headers.get("execute"), true))
				return "";
			incoming.remove(call);
			ServiceResponse response;
			if (session == null)
				response = new ServiceResponse(5);
			else
			{
				ServiceResponse packet = ServiceResponse.from(request.getResult());
				response = runFlow((Dictionary2) packet.getResults().get(0), packet.getAttributes());
			}
			outgoing.put(call, new Serializer(response.toBytes(false), session == null ? -1 : ValueUtils.toInt(session.get("encoder.maxsize"), -1),
					session == null || ValueUtils.toBoolean(session.get("encoder.compress"), true)));
		}
		Serializer reply = outgoing.get(call);
		if (reply == null)
			reply = new Serializer(new ServiceResponse(3, "No reply pending for this call.").toBytes(false), -1, false);
		String chunk = reply.encode();
		if (!reply.hasMore())
			outgoing.remove(call);
		return chunk;
	}

	private ServiceResponse runFlow(Dictionary2 params, Dictionary2 options)
	{
		String flow = (String) options.get("flow");
		String operation = (String) params.get("$operation");
		ServiceResponse response;
		if (params.get("requests") != null)
			response = sync((Sequence) params.get("requests"));
		else if (operation != null && operation.endsWith("Attachment"))
			response = attachment(params);
		else if ("setupnotif".equals(flow))
			response = pushSetup(params);
		else if (PURCHASE_FLOW.equals(flow))
			response = verifyPurchase((String) params.get("transactionReceipt"));
		else
			response = callServer(flow, params);
		// SyncChannel.invoke reads the attributes of every successful reply.
		return response.getAttributes() != null ? response
				: new ServiceResponse(response.getStatus(), response.getResults(), response.getDescription(), new Hashtable());
	}

	private ServiceResponse sync(Sequence requests)
	{
		Sequence replies = new ArrayList();
		for (int i = 0; i < requests.count(); i++)
			replies.add(syncEntity((Dictionary2) requests.get(i)).toPacket());
		return new ServiceResponse(replies, new Hashtable());
	}

	/**
	 * Keeps the client's rows (state 0 delete, 1 new, 3 update of the given version) and answers
	 * each: state 1 with the new version (and a new code, as syncOldCode, when the code is taken),
	 * the server's row when it changed meanwhile, or 0 when it was deleted. Then adds, as state 2
	 * (or 0 for deletions), the rows changed since lastSyncDateTime or the last page (haMais), at most
	 * "limit" of them.
	 */
	private ServiceResponse syncEntity(Dictionary2 request)
	{
		Map<String, Row> table = table((String) request.get("entity"));
		Sequence names = (Sequence) request.get("names");
		TableData out = new TableData();
		Set<String> answered = new HashSet<>();
		TableData data = (TableData) request.get("data");
		for (int i = 0; data != null && ValueUtils.toBoolean(request.get("clientToServer"), true) && i < data.count(); i++)
		{
			Dictionary2 row = (Dictionary2) data.get(i);
			String code = (String) row.get("code");
			String state = (String) row.get("state");
			Row kept = table.get(code);
			Dictionary2 reply = new Hashtable();
			reply.put("code", code);
			answered.add(code);
			if ("0".equals(state))
			{
				if (kept != null && !kept.deleted)
				{
					kept.deleted = true;
					kept.version++;
					kept.stamp = tick();
				}
				reply.put("state", "0");
			}
			else if ("3".equals(state) && kept != null && kept.deleted)
				reply.put("state", "0");
			else if ("3".equals(state) && kept != null && kept.version != ValueUtils.toInt(row.get("version"), 0))
				reply = project(code, kept, names, "1");
			else
			{
				if ("1".equals(state) && kept != null && !kept.deleted)
				{
					// The code is taken: the row gets a new one.
					while (table.containsKey(code))
						code = "S" + StringUtils.padLeft(String.valueOf(++counter), 9, '0');
					reply.put("code", code);
					reply.put("syncOldCode", row.get("code"));
					answered.add(code);
					kept = null;
				}
				int version = kept != null ? kept.version + 1 : "3".equals(state) ? ValueUtils.toInt(row.get("version"), 0) + 1 : 1;
				Dictionary2 values = new Hashtable(row);
				values.put("code", code);
				// The accepted row goes back whole: it shares the reply table with the server's rows, where a left-out column reads as null.
				((Hashtable) reply).merge(project(code, store(table, values, version), names, "1"));
			}
			out.add(reply);
		}
		Dictionary2 attributes = new Hashtable();
		if (ValueUtils.toBoolean(request.get("serverToClient"), true))
		{
			String last = (String) request.get("lastSyncDateTime");
			long since = parseStamp((String) (request.get("haMais") != null ? request.get("haMais") : last));
			int limit = ValueUtils.toInt(request.get("limit"), -1);
			List<Map.Entry<String, Row>> changed = table.entrySet().stream()
					.filter(e -> e.getValue().stamp > since && !answered.contains(e.getKey()) && (!e.getValue().deleted || last != null))
					.sorted(Comparator.comparingLong(e -> e.getValue().stamp)).collect(Collectors.toList());
			for (int i = 0; i < changed.size(); i++)
			{
				if (limit > 0 && i == limit)
				{
					attributes.put("haMais", Instant.ofEpochMilli(changed.get(i - 1).getValue().stamp).toString());
					break;
				}
				Row row = changed.get(i).getValue();
				out.add(project(changed.get(i).getKey(), row, names, row.deleted ? "0" : "2"));
			}
		}
		attributes.put("lastSyncDateTime", attributes.get("haMais") != null ? attributes.get("haMais") : Instant.ofEpochMilli(tick()).toString());
		return new ServiceResponse(new Object[] { out }, attributes);
	}

	/** The row as sent to the client: code, state, version and the requested columns. */
	private static Dictionary2 project(String code, Row row, Sequence names, String state)
	{
		Dictionary2 result = new Hashtable();
		if (!row.deleted)
			for (java.util.Enumeration e = row.values.keys(); e.hasMoreElements();)
			{
				Object name = e.nextElement();
				if (names == null || names.contains(name))
					result.put(name, row.values.get(name));
			}
		result.put("code", code);
		result.put("state", state);
		result.put("version", String.valueOf(row.version));
		return result;
	}

	/** Keeps the values of a row, less the client's bookkeeping columns, under its code. */
	private Row store(Map<String, Row> table, Dictionary2 values, int version)
	{
		Row row = new Row();
		row.values = new Hashtable(values);
		for (String column : new String[] { "id", "state", "version", "oversion", "lversion", "syncOldCode", "$operation", "$caller" })
			row.values.remove(column);
		row.version = version;
		row.stamp = tick();
		table.put((String) values.get("code"), row);
		return row;
	}

	private Map<String, Row> table(String entity)
	{
		return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	/** The entity's rows that are not deleted, with their code; without the "data" bytes when asked. */
	private Sequence liveRows(String entity, boolean withoutData)
	{
		Sequence result = new ArrayList();
		for (Map.Entry<String, Row> e : table(entity).entrySet())
			if (!e.getValue().deleted)
			{
				Dictionary2 row = new Hashtable(e.getValue().values);
				row.put("code", e.getKey());
				if (withoutData)
					row.remove("data");
				result.add(row);
			}
		return result;
	}

	/** A change stamp: the clock in milliseconds, strictly rising. */
	private long tick()
	{
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private static long parseStamp(String text)
	{
		try
		{
			return text == null ? -1 : Instant.parse(text).toEpochMilli();
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	/** createAttachment (returns the new row without its bytes), readAttachment, deleteAttachment. */
	private ServiceResponse attachment(Dictionary2 params)
	{
		String operation = (String) params.get("$operation");
		Map<String, Row> table = table("attachment");
		if ("createAttachment".equals(operation))
		{
			String code;
			do
				code = "A" + StringUtils.padLeft(String.valueOf(++counter), 9, '0');
			while (table.containsKey(code));
			Dictionary2 values = new Hashtable(params);
			values.put("code", code);
			store(table, values, 1);
			Dictionary2 result = new Hashtable(table.get(code).values);
			result.remove("data");
			return new ServiceResponse(0, new Object[] { result });
		}
		Row row = table.get(params.get("code"));
		if (row == null || row.deleted)
			return new ServiceResponse(3, "Attachment " + params.get("code") + " not found.");
		if ("readAttachment".equals(operation))
			return new ServiceResponse(0, new Object[] { new Hashtable(row.values) });
		if ("deleteAttachment".equals(operation))
		{
			row.deleted = true;
			row.version++;
			row.stamp = tick();
			return new ServiceResponse(0);
		}
		return new ServiceResponse(7, "Unknown operation " + operation);
	}

	/** Push registration: register keeps the device's token, unregister drops it. */
	private ServiceResponse pushSetup(Dictionary2 params)
	{
		String device = (String) params.get("deviceUUID");
		if (StringUtils.isEmpty(device))
			return new ServiceResponse(7, "deviceUUID is missing.");
		Map<String, Row> table = table("pushRegistration");
		if ("unregister".equals(params.get("operation")))
			return new ServiceResponse(0, new Object[] { Boolean.valueOf(table.remove(device) != null) });
		Dictionary2 values = new Hashtable();
		values.put("code", device);
		values.put("token", params.get("token"));
		values.put("orgunit", params.get("orgunit"));
		store(table, values, 1);
		return new ServiceResponse(0, new Object[] { values });
	}

	/**
	 * Refuses a receipt whose purchaseState is not 0 (paid). A paid one is accepted, and kept as a
	 * "purchase" row, only as the billing stand-in issues it: order "order.N" with the purchase token
	 * "<packageName>.token.N" of a product (there is no store signature to check).
	 */
	private ServiceResponse verifyPurchase(String receipt)
	{
		Matcher state = Pattern.compile("\"purchaseState\"\\s*:\\s*(\\d+)").matcher(receipt == null ? "" : receipt);
		if (!state.find() || !state.group(1).equals("0"))
			return new ServiceResponse(3, "The purchase was not paid.");
		Dictionary2 purchase = new Hashtable();
		for (String name : new String[] { "orderId", "packageName", "productId", "purchaseToken" })
		{
			Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]+)\"").matcher(receipt);
			if (value.find())
				purchase.put(name, value.group(1));
		}
		String order = (String) purchase.get("orderId");
		if (purchase.count() < 4 || !order.startsWith("order.") || !purchase.get("purchaseToken").equals(purchase.get("packageName") + ".token." + order.substring(6)))
			return new ServiceResponse(3, "The purchase could not be verified.");
		purchase.put("code", order);
		store(table("purchase"), purchase, 1);
		return new ServiceResponse(0);
	}

	/**
	 * A callserver flow: the rows of the entity named by the flow's "entity" property whose columns
	 * equal the parameters of the same name.
	 */
	private ServiceResponse callServer(String flow, Dictionary2 params)
	{
		String entity = null;
		TableData properties = (TableData) model.get("property");
		for (int i = 0; i < properties.count(); i++)
		{
			Dictionary2 p = (Dictionary2) properties.get(i);
			if ("flow".equals(p.get("entityType")) && StringUtils.areEqual(flow, p.get("entityCode")) && "entity".equals(p.get("name")))
				entity = (String) p.get("value");
		}
		if (entity == null)
			return new ServiceResponse(3, "The flow " + flow + " is not known to the server.");
		Sequence result = new ArrayList();
		Sequence rows = liveRows(entity, true);
		for (int i = 0; i < rows.count(); i++)
		{
			Dictionary2 row = (Dictionary2) rows.get(i);
			boolean match = true;
			for (java.util.Enumeration e = params.keys(); e.hasMoreElements();)
			{
				Object name = e.nextElement();
				match &= !row.contains(name) || String.valueOf(row.get(name)).equals(String.valueOf(params.get(name)));
			}
			if (match)
				result.add(row);
		}
		return new ServiceResponse(0, result);
	}

	/** signup.url/ResetPassword: "OK" when a user has the e-mail address, else the reason. */
	private String resetPassword(String email)
	{
		for (int i = 0; email != null && i < users.count(); i++)
			if (email.equalsIgnoreCase((String) ((Dictionary2) users.get(i)).get("email")))
				return "OK";
		return "Unknown e-mail address.";
	}

	public static Map<String, String> parseForm(String text)
	{
		Map<String, String> result = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	/** Rows of a tab-separated file; a missing file has none. */
	public static Sequence readRows(File file) throws IOException
	{
		Sequence rows = new ArrayList();
		if (!file.isFile())
			return rows;
		String[] names = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t", -1);
			if (names == null)
				names = cells;
			else
			{
				Dictionary2 row = new Hashtable();
				for (int i = 0; i < names.length && i < cells.length; i++)
					if (!cells[i].isEmpty())
						row.put(names[i], cells[i]);
				rows.add(row);
			}
		}
		return rows;
	}
}
