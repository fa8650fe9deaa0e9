/*
 * Exchanges string payloads with a paired wearable through the Google Play services Data API. init
 * builds one GoogleApiClient with the singleton as its callbacks, and onConnected registers the
 * data listener and sets the connected flag that sendDataAsync waits on. Outgoing payloads are
 * split into data items of at most 50000 characters. Incoming items are matched by path prefix to
 * a pending synchronous request or a registered receiver tag, gathered page by page in
 * pendingPages, and joined by handleReceivedData once complete. sendDataSync sends and then polls
 * the shared sync fields that handleReceivedData fills.
 */
package com.pelrizo.more.util.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.util.Enumeration;

public class WearGateway implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

	private static WearGateway instance;
	private static GoogleApiClient apiClient;
	private static boolean syncReceived;
	/**
	 * Key (sourceName plus timestamp) of the synchronous request in flight; an incoming path that
	 * starts with "/" and this key is taken as its reply. It is null when no request is waiting.
	 */
	private static String syncRequestUri;
	private static String syncResponse;
	private static Dictionary2 listeners = new Hashtable();
	private boolean connected;
	/**
	 * Message ids (destination plus timestamp) of items this side wrote, so that their own change
	 * events can be told apart from incoming ones.
	 */
	private static final Sequence selfSentIds = new ArrayList();
	/**
	 * Maps a message key to a Hashtable of page number to page text until all pages have arrived.
	 */
	private static Dictionary2 pendingPages = new Hashtable();
	private static final Object syncLock = new Object();

	// Send the data and wait for the reply, resending up to two times on timeout
	public synchronized static String sendDataSync(String sourceName, String path, String jsonData, int timeoutMs) {
		String retval = null;
		Log.d("--- WearGateway", "sendDataSync: " + sourceName + " - " + path);
		long timestamp;
		synchronized (syncLock) {
			timestamp = DateTime.utcNow().totalMilliseconds();
			syncReceived = false;
			syncResponse = null;
			syncRequestUri = sourceName + timestamp;
		}
		sendDataAsync(sourceName, path, jsonData, timestamp);
		int retries = 0;
		// Wait here for the reply
		try {
			// Polls every 50 ms. On interruption the loop ends and whatever syncResponse holds,
			// possibly null, is returned.
			while (!syncReceived) {
				if (DateTime.utcNow().totalMilliseconds() - timestamp > timeoutMs) {
					if (retries < 2) {
						retries++;
						timestamp = DateTime.utcNow().totalMilliseconds();
						syncRequestUri = sourceName + timestamp ;
						sendDataAsync(sourceName, path, jsonData, timestamp);
					}
					else {
						return retval;
					}
				}
				Thread.sleep(50);
			}
		}
		catch (InterruptedException e) {
			Log.e("WearGateway", "Error: " + e.toString());
		}
		retval = syncResponse;
		return retval;
	}

	public static void registerListener(final WearReceiver listener) {
		listeners.put(listener.getTag(), listener);
	}

	// Send data on behalf of the given receiver, using its tag as the source
	public static void deliverToListener(final WearReceiver receiver, final String destinationName, final String payload, long timestamp) {
		sendDataAsync(receiver.getTag(), destinationName, payload, timestamp);
	}

	private static void handleReceivedData(Object uri, String fromService, long controlTimestamp, Dictionary2 pages) {
		Log.d("--- WearGateway", "internalDataReceived: " + fromService + " - " + uri + " - " + controlTimestamp);
		Log.d("--- WearGateway", "internalDataReceived (syncRequestURI): " + syncRequestUri);
		String data = "";
		// Pages are joined in number order from 1 to count, which relies on storePage having keyed
		// each page by its number.
		for (int i = 0; i < pages.count(); i++) {
			data += pages.get(i + 1);
		}
		if (syncRequestUri != null && syncRequestUri.equals(uri)) {
			// Completes the waiting sendDataSync. Clearing syncRequestUri keeps later items from
			// matching the finished request.
			synchronized (syncLock) {
				syncResponse = data;
				syncReceived = true;
				syncRequestUri = null;
			}
		}
		else {
			// Hand the data to the registered receiver on its own thread
			WearReceiver listener = (WearReceiver) listeners.get(uri);
			if (listener != null) {
				new Thread(new DataReceivedTask(listener, fromService, data, controlTimestamp), "WearGateway").start();
			}
		}
	}

	// Data is split for when it's too large to fit into a single DataItem
	public static void sendDataAsync(String sourceName, String destinationName, String payload, long timestamp) {
		Log.d("--- WearGateway", "sendDataAsync: " + sourceName + " - " + destinationName + " - " + timestamp);
		long startLoop = DateTime.utcNow().totalMilliseconds();
		// Wait for connect... max 5 seconds
		while (instance.connected == false) {
			if (DateTime.utcNow().totalMilliseconds() - startLoop > 5000) {
				return;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				return;
			}
		}

		int pagesLimit = 50000;
		// Pages are sized evenly rather than filled to the limit: 120000 characters give 3 pages
		// of 40000, and 50001 characters give 2 pages of 25001 and 25000. An empty payload gives
		// zero pages, so no item is sent.
		int pages = (int) Math.ceil(payload.length() / (float) pagesLimit);
		int pageActualSize = (int) Math.ceil((double) payload.length() / (double) pages);
		String messageGuid = destinationName + timestamp;
		// Recorded before sending, so the change events these items cause are recognised in
		// onDataChanged.
		synchronized (selfSentIds) {
			selfSentIds.add(messageGuid);
		}
		for (int i = 0; i < pages; i++) {
			int pageStart = i * pageActualSize;
			int pageEnd = Math.min(i * pageActualSize + pageActualSize, payload.length());
			String dataToSend = payload.substring(pageStart, pageEnd);
			// Each page is its own data item at path "/" + destination + timestamp + page index,
			// carrying its 1-based number and the page total for reassembly.
			PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/" + messageGuid + i);
			putDataMapRequest.getDataMap().putInt("page", i + 1);
			putDataMapRequest.getDataMap().putInt("pages", pages);
			putDataMapRequest.getDataMap().putString("data", dataToSend);
			putDataMapRequest.getDataMap().putString("fromService", sourceName);
			putDataMapRequest.getDataMap().putLong("controlTimestamp", timestamp);
			putDataMapRequest.setUrgent();

			PutDataRequest setFinalActivityRequest = putDataMapRequest.asPutDataRequest();

			// Send the data over
			PendingResult<DataApi.DataItemResult> dataItemResult = Wearable.DataApi.putDataItem(apiClient, setFinalActivityRequest);
			dataItemResult.setResultCallback(new SendResultCallback());
		}
	}

	/**
	 * Returns true only when this call stores a page that contains does not already report and the
	 * stored count then reaches totalAmountPages; the caller then uses the entry and removes it.
	 */
	private boolean storePage(String dataKey, int page, int totalAmountPages, String payload) {
		boolean pageComplete = false;
		Dictionary2 dictPendingPages = (Hashtable) pendingPages.get(dataKey);
		if (dictPendingPages == null) {
			dictPendingPages = new Hashtable();
			pendingPages.put(dataKey, dictPendingPages);
		}
		if (!dictPendingPages.contains(page)) {
			dictPendingPages.put(page, payload);
			// Checks if already got all the pages
			if (dictPendingPages.count() == totalAmountPages) {
				pageComplete = true;
			}
		}
		return pageComplete;
	}

	public static void sendWakeUp() {
		// Uses the fixed timestamp 1000, so every wake-up writes under the same item paths.
		sendDataAsync("WakeUp", "ChannelAndroid", Serializer.serialize("WakeUp"), 1000);
	}

	public static void unregisterListener(final WearReceiver listener) {
		listeners.remove(listener.getTag());
	}

	public WearGateway() {
		super();
	}

	public static void init(final Context context) {
		// Runs only once. connect is asynchronous, and onConnected later marks the instance as
		// connected.
		if (WearGateway.instance == null) {
			WearGateway.instance = new WearGateway();
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
			builder.addApi(Wearable.API);
			builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) WearGateway.instance);
			builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) WearGateway.instance);
			WearGateway.apiClient = builder.build();
			WearGateway.apiClient.connect();
		}
	}

	public static void resume() {
		// Reconnects only a client that init created and that is currently disconnected.
		if (WearGateway.apiClient != null && !WearGateway.apiClient.isConnected()) {
			WearGateway.apiClient.connect();
		}
		Log.d("--- WearGateway", "resume");
	}

	public static synchronized String sendDataSyncDefault(String sourceName, String path, String jsonData) {
		return sendDataSync(sourceName, path, jsonData, 10000);
	}

	@Override
	public void onConnectionSuspended(int paramInt) {
		Log.d("--- WearGateway", "onConnectionSuspended");
	}

	@Override
	public void onConnected(Bundle paramBundle) {
		Wearable.DataApi.addListener(apiClient, this);
		this.connected = true;
		Log.d("--- WearGateway", "onConnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult paramConnectionResult) {
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		// Collect the pages of the data items addressed to this side
		for (DataEvent event : dataEvents) {
			if (event.getType() == 1) {
				DataItem item = event.getDataItem();
				String path = item.getUri().getPath();
				Log.d("--- WearGateway", "onDataChanged: " + path);
				boolean selfSentMessage = false;
				// An item whose path starts with "/" and a recorded id was written by this side;
				// that id is dropped on the first such match.
				synchronized (selfSentIds) {
					for (int i = 0; i < selfSentIds.count(); i++) {
						Object wapMessageGuid = selfSentIds.get(i);
						if (path.startsWith("/" + wapMessageGuid)) {
							Log.d("--- WearGateway", "onDataChanged is selfSentMessage: " + wapMessageGuid);
							selfSentMessage = true;
							selfSentIds.remove(wapMessageGuid);
							break;
						}
					}
				}
				if (!selfSentMessage) {
					String uri = null;
					Object linkedUri = null;
					DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
					int page = dataMap.getInt("page");
					int pages = dataMap.getInt("pages");
					long controlTimestamp = dataMap.getLong("controlTimestamp");
					// A pending synchronous reply takes precedence over listener tags.
					if (syncRequestUri != null && path.startsWith("/" + syncRequestUri)) {
						uri = syncRequestUri;
						linkedUri = syncRequestUri;
					}
					else {
						Enumeration keys = listeners.keys();
						while (keys.hasMoreElements()) {
							Object key = keys.nextElement();
							if (path.startsWith("/" + key)) {
								linkedUri = key;
								// For listeners the key is the tag plus controlTimestamp, so pages
								// of different messages to one tag, such as tag "Clock" at 42 and
								// at 43, are collected separately.
								uri = "" + linkedUri + controlTimestamp;
								break;
							}
						}
					}
					if (!StringUtils.isEmpty(uri)) {
						Log.d("--- WearGateway", "onDataChanged (match found): " + uri);
						boolean pageComplete = storePage(uri, page, pages, dataMap.getString("data"));
						if (pageComplete) {
							handleReceivedData(linkedUri, dataMap.getString("fromService"), controlTimestamp,
									(Hashtable) pendingPages.get(uri));
							pendingPages.remove(uri);
						}
						// Every matched page item is deleted from the Data API once stored,
						// whether or not its message is complete yet.
						Wearable.DataApi.deleteDataItems(WearGateway.apiClient, item.getUri());
						Log.i("WearGateway", "Message received to " + linkedUri + ": " + page + "/" + pages);
					}
					else {
						Log.d("--- WearGateway", "onDataChanged (no match)");
					}
				}
			}
		}
	}
}
