/*
 * Stand-in for Google's Places web service (maps/api/place), which is not available: a small HTTP
 * server on a loopback port that answers the nearby search (/nearbysearch/json?location=lat,lng
 * &radius=metres&type=...&key=...) the way the service does, from a data file of places
 * (places.tsv beside this file: tab-separated, first line the column names place_id, name, types
 * (comma-separated), vicinity, lat, lng). It returns the places within the radius of the centre,
 * nearest first, whose type or name matches the type asked for (all of them when none is asked);
 * a request without a key is denied, as the service denies it.
 */
package com.pelrizo.more.places;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.gateway.GatewayServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesServer
{
	private final Sequence places;
	private HttpServer http;

	public PlacesServer(File data) throws IOException
	{
		places = GatewayServer.readRows(data);
	}

	/** Starts a server on the loopback port (0 picks a free one) with the default data file. */
	public static PlacesServer start(int port) throws IOException
	{
		PlacesServer server = new PlacesServer(new File(System.getProperty("places.data", "stubs/com/pelrizo/more/places/places.tsv")));
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	/** The google.api.webservice.url that reaches this server. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/maps/api/place";
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("Places stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getUrl());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = GatewayServer.parseForm(exchange.getRequestURI().getRawQuery());
		String reply;
		// Any non-empty key other than "null" is accepted here, while the Places service rejects
		// keys it does not recognise with REQUEST_DENIED.
		if (!exchange.getRequestURI().getPath().endsWith("/nearbysearch/json"))
			reply = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		else if (query.getOrDefault("key", "").isEmpty() || "null".equals(query.get("key")))
			reply = "{\"status\":\"REQUEST_DENIED\",\"results\":[]}";
		else
			reply = nearby(query);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** The places within radius metres of location whose type or name matches type, nearest first. */
	private String nearby(Map<String, String> query)
	{
		String[] centre = query.getOrDefault("location", "").split(",");
		if (centre.length != 2 || query.get("radius") == null)
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		double lat = Double.parseDouble(centre[0]), lng = Double.parseDouble(centre[1]);
		double radius = Double.parseDouble(query.get("radius"));
		String type = query.getOrDefault("type", "").toLowerCase(Locale.ROOT);
		List<Dictionary2> found = new ArrayList<>();
		for (int i = 0; i < places.count(); i++)
		{
			Dictionary2 place = (Dictionary2) places.get(i);
			// A match on a substring of the name also counts here, whereas the service's type
			// parameter filters on place type only.
			if (metres(lat, lng, place) <= radius && (type.isEmpty() || ((String) place.get("name")).toLowerCase(Locale.ROOT).contains(type)
					|| ("," + place.get("types") + ",").toLowerCase(Locale.ROOT).contains("," + type + ",")))
				found.add(place);
		}
		// Results are sorted by distance here, while the service ranks by prominence unless
		// rankby=distance is asked for.
		found.sort(Comparator.comparingDouble(place -> metres(lat, lng, place)));
		StringBuilder json = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\",\"results\":[");
		// Every match goes into one reply with no next_page_token, while the service hands out
		// results twenty to a page.
		for (Dictionary2 place : found)
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"place_id\":").append(quote(place.get("place_id")))
					.append(",\"name\":").append(quote(place.get("name"))).append(",\"vicinity\":").append(quote(place.get("vicinity")))
					.append(",\"types\":[").append(quote(place.get("types")).replace(",", "\",\"")).append("]")
					.append(",\"geometry\":{\"location\":{\"lat\":").append(place.get("lat")).append(",\"lng\":").append(place.get("lng")).append("}}}");
		return json.append("]}").toString();
	}

	/** Great-circle distance in metres from the centre to the place. */
	private static double metres(double lat, double lng, Dictionary2 place)
	{
		double lat2 = Math.toRadians(Double.parseDouble((String) place.get("lat"))), lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble((String) place.get("lng")) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String quote(Object value)
	{
		String text = (String) value;
		return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}
}
