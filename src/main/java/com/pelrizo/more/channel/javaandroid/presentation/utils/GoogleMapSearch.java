/*
 * Queries the Places web service over HTTP and turns its JSON replies into Hashtable dictionaries.
 * Each public method builds a URL from placesBaseUrl, a path, "/json?" and query parameters,
 * appends the key from Settings, reads the whole body through fetchJson, and parses it with
 * org.json. nearbySearch and autocomplete return a Sequence of dictionaries whose "code" entry
 * holds the place_id. fetchPlaceDetails reads that "code" and adds detail entries to the same
 * dictionary. Every request blocks the calling thread until the body is read, and failures are
 * logged rather than thrown.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.util.Log;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapSearch {

	private static final String TAG = "GoogleMapSearchUtil";

	private static final String PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/place";

	/**
	 * Setting "google.api.webservice.url" points the searches at another host; the Places
	 * address above is the default.
	 */
	private static String placesBaseUrl() {
		return Settings.getString("google.api.webservice.url", PLACES_BASE_URL);
	}

	private static final String AUTOCOMPLETE_PATH = "/autocomplete";
	private static final String NEARBY_SEARCH_PATH = "/nearbysearch";
	private static final String DETAILS_PATH = "/details";
	private static final String PHOTO_PATH = "/photo";

	/**
	 * The "?" ends the path. The first parameter after it (location=, placeid= or components=) has
	 * no leading '&', and every later one does.
	 */
	private static final String JSON_SUFFIX = "/json?";
	private static final String INPUT_PARAM = "&input=";
	private static final String TYPES_PARAM = "&types=address";
	private static final String COUNTRY_FILTER = "components=country:pt";
	private static final String LANGUAGE_PARAM = "&language=";
	private static final String KEY_PARAM = "&key=";
	private static final String RADIUS_PARAM = "&radius=";
	private static final String LOCATION_PARAM = "location=";
	private static final String TYPE_PARAM = "&type=";
	private static final String NAME_PARAM = "&name=";
	private static final String PLACE_ID_PARAM = "placeid=";

	/**
	 * Charset name passed to URLEncoder; if it is not supported, autocomplete returns null without
	 * making a request.
	 */
	private static final String ENCODING = "utf8";

	public static Sequence nearbySearch(int radius, double latitude, double longitude,
			String type) {
		// For radius 500 at (1.5, 2.25) this gives base +
		// "/nearbysearch/json?location=1.5,2.25&radius=500", followed by an optional "&type=" and
		// then the key.
		String urlString = placesBaseUrl() + NEARBY_SEARCH_PATH + JSON_SUFFIX + LOCATION_PARAM
				+ latitude + "," + longitude + RADIUS_PARAM + radius;

		if (!StringUtils.isEmpty(type)) {
			urlString += TYPE_PARAM + type;
		}

		urlString += KEY_PARAM + getKey();

		Sequence resultList = null;

		try {
			// When the fetch fails, the body is empty, JSONObject throws, and the method returns
			// null because resultList has not been assigned yet.
			String jsonResults = fetchJson(urlString);
			JSONObject jsonObj = new JSONObject(jsonResults);
			JSONArray predsJsonArray = jsonObj.getJSONArray("results");

			resultList = new ArrayList();
			int length = predsJsonArray.length();
			// Keeps at most the first ten results.
			if (length > 10) {
				length = 10;
			}
			for (int i = 0; i < length; i++) {
				Dictionary2 resultItem = new Hashtable();
				JSONObject result = predsJsonArray.optJSONObject(i);

				// getString throws when name, vicinity or place_id is absent; the catch then
				// returns the list built so far, without that item or any that follow.
				String name = result.getString("name");
				String vicinity = result.getString("vicinity");

				resultItem.put("code", result.getString("place_id"));
				resultItem.put("name", name);
				resultItem.put("address", vicinity);

				JSONObject geo = result.optJSONObject("geometry");
				JSONObject loc = geo.optJSONObject("location");

				// optDouble yields NaN when a coordinate is missing.
				resultItem.put("latitude", loc.optDouble("lat"));
				resultItem.put("longitude", loc.optDouble("lng"));

				resultList.add(resultItem);
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}

	public static Dictionary2 fetchPlaceDetails(Dictionary2 resultItem) {

		// Expects the "code" entry put there by nearbySearch or autocomplete; the same dictionary
		// is filled in and returned.
		String detailsUrl = placesBaseUrl() + DETAILS_PATH + JSON_SUFFIX + PLACE_ID_PARAM
				+ resultItem.get("code") + KEY_PARAM + getKey();

		try {
			String jsonResults = fetchJson(detailsUrl);

			JSONObject jsonObj = new JSONObject(jsonResults);
			JSONObject result = jsonObj.getJSONObject("result");
			// optString returns an empty string for absent fields, so phone, URL and website are
			// stored as "" rather than left out.
			String phone = result.optString("international_phone_number");
			String starURL = result.optString("url");
			String webSite = result.optString("website");

			JSONObject ohObj = result.optJSONObject("opening_hours");
			if (ohObj != null) {
				boolean openNow = ohObj.optBoolean("open_now");
				JSONArray weekdays = ohObj.optJSONArray("weekday_text");

				Sequence weekdayItems = new ArrayList();
				// The null check in the loop condition turns a missing weekday_text into an empty
				// list.
				for (int i = 0; weekdays != null && i < weekdays.length(); i++) {
					weekdayItems.add(weekdays.optString(i));
				}

				// Written only when opening_hours exists, so otherwise any earlier isOpen or
				// weekdays values stay unchanged.
				resultItem.put("isOpen", openNow);
				resultItem.put("weekdays", weekdayItems);
			}

			JSONArray photos = result.optJSONArray("photos");
			if (photos != null) {
				Sequence photoItems = new ArrayList();
				for (int i = 0; i < photos.length(); i++) {
					photoItems.add(photos.optJSONObject(i).optString("photo_reference"));
				}
				resultItem.put("photoReferences", photoItems);
			}

			JSONObject geo = result.optJSONObject("geometry");
			JSONObject loc = geo.optJSONObject("location");
			// Overwrites the coordinates that nearbySearch stored.
			resultItem.put("latitude", loc.optDouble("lat"));
			resultItem.put("longitude", loc.optDouble("lng"));

			// Stored last, so a JSONException thrown earlier leaves these entries unset while the
			// fields written before it remain.
			resultItem.put("phone", phone);
			resultItem.put("googleUrl", starURL);
			resultItem.put("website", webSite);

		}
		catch (JSONException e) {
			Log.e(TAG, "Cannot process JSON results", e);
		}

		return resultItem;
	}

	private static String getKey() {
		return Settings.getString("google.api.webservice.key");
	}

	public static Sequence autocomplete(String input) {

		Sequence resultList = null;

		String encodedString;
		String urlString;
		try {
			encodedString = URLEncoder.encode(input, ENCODING);

			// Uses the default locale's country code, lower-cased, as the language value.
			String lang = Locale.getDefault().getCountry().toLowerCase();

			String keyParam = KEY_PARAM + GoogleMapSearch.getKey();

			urlString = placesBaseUrl() + AUTOCOMPLETE_PATH + JSON_SUFFIX + COUNTRY_FILTER
					+ INPUT_PARAM + encodedString + LANGUAGE_PARAM + lang + keyParam;

		}
		catch (UnsupportedEncodingException e) {
			return resultList;
		}

		try {
			String jsonResults = fetchJson(urlString);
			JSONObject jsonObj = new JSONObject(jsonResults);
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			resultList = new ArrayList();
			for (int i = 0; i < predsJsonArray.length(); i++) {
				JSONObject candidate = predsJsonArray.getJSONObject(i);
				String address = candidate.optString("description");

				// Predictions without a description are dropped, so the list may be shorter than
				// the reply.
				if (!StringUtils.isEmpty(address)) {
					Dictionary2 resultItem = new Hashtable();
					resultItem.put("description", address);
					resultItem.put("code", candidate.optString("place_id"));
					resultList.add(resultItem);
				}
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}

	/**
	 * Returns the full response body, or the text read so far (often empty) after a malformed URL
	 * or I/O error. HttpURLConnection.getInputStream throws for HTTP error statuses, which ends up
	 * here as an IOException.
	 */
	private static String fetchJson(String urlString) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Reads in chunks of 1024 characters until the stream reports end of input (-1).
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		}
		catch (MalformedURLException e) {
			Log.w(TAG, "Error processing Places API URL", e);
		}
		catch (IOException e) {
			Log.w(TAG, "Error connecting to Places API", e);
		}
		finally {
			// conn is still null if the URL could not be built.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return jsonResults.toString();
	}
}
