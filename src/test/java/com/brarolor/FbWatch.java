/*
 * Registers itself as a listener on the wearable data API and acts as the watch's side of
 * data-item messaging. onDataChanged files every changed item's "data" payload in items and keeps
 * deserialized messages on /ChannelWear and /WatchNotes paths in received. It answers "sum"
 * messages with a new item. send puts a request item on a path made of receiver, a nanoTime id and
 * "0"; answer polls items for the path made of service, the same id and "0", so ask is send
 * followed by answer.
 */
package com.brarolor;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A paired watch as a test plays it on the wearable stand-in's data layer: it keeps what reaches
 * its channels and answers a "sum" flow with the sum of the values a and b; it also puts requests
 * as data items for a receiver on the phone and waits for the items that answer them.
 */
public class FbWatch implements DataApi.DataListener {
	/** Channel path and the message received on it. */
	public final List<Object[]> received = new ArrayList<>();
	/** The payload of every data item put, by its path. */
	final Map<String, String> items = new ConcurrentHashMap<>();

	public FbWatch() {
		// Registers with a null client, relying on the wearable data API in use not needing one.
		Wearable.DataApi.addListener(null, this);
	}

	@Override
	public void onDataChanged(DataEventBuffer events) {
		for (DataEvent event : events) {
			// Only changed items are handled; deletions are skipped.
			if (event.getType() != DataEvent.TYPE_CHANGED)
				continue;
			String path = event.getDataItem().getUri().getPath();
			DataMap in = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
			// Payloads are filed for every path before the path filter, so the phone's answers,
			// which answer() waits for, are kept too.
			if (in.getString("data") != null)
				items.put(path, in.getString("data"));
			if (!(path.startsWith("/ChannelWear") || path.startsWith("/WatchNotes")))
				continue;
			Dictionary2 message = (Dictionary2) Deserializer.deserialize(in.getString("data"));
			received.add(new Object[] { path, message });
			if ("sum".equals(message.get("flowType"))) {
				Dictionary2 answer = new Hashtable();
				// For a=2 and b=3 the answer is "5"; values that are not integer strings throw
				// NumberFormatException.
				answer.put("answer", String.valueOf(java.lang.Integer.parseInt((String) message.get("a")) + java.lang.Integer.parseInt((String) message.get("b"))));
				long id = in.getLong("controlTimestamp");
				// The reply path is "/" + fromService + id + "0", and the reply's service is the
				// request path between its slash and the id. A request on /ChannelWear123450 with
				// id 12345 gives indexOf 12, so the reply is sent as service ChannelWear.
				put("/" + in.getString("fromService") + id + "0", answer, path.substring(1, path.indexOf(String.valueOf(id))), id);
			}
		}
	}

	/** Puts the payload as a one-page data item of the path, from the service, with the message's id. */
	private static void put(String path, Object payload, String service, long id) {
		PutDataMapRequest request = PutDataMapRequest.create(path);
		// Page 1 of 1 marks the whole serialized payload as one item, with no splitting.
		request.getDataMap().putInt("page", 1);
		request.getDataMap().putInt("pages", 1);
		request.getDataMap().putString("data", Serializer.serialize(payload));
		request.getDataMap().putString("fromService", service);
		request.getDataMap().putLong("controlTimestamp", id);
		Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
	}

	/** The answer of the phone's receiver to the payload sent from the watch's service. */
	Object ask(String receiver, String service, Object payload) throws InterruptedException {
		return answer(service, send(receiver, service, payload));
	}

	/** Sends the payload from the watch's service to the phone's receiver: the message's id. */
	long send(String receiver, String service, Object payload) {
		// The nanoTime value is both the id and part of the request path, so successive messages
		// get distinct paths.
		long id = System.nanoTime();
		put("/" + receiver + id + "0", payload, service, id);
		return id;
	}

	/** The phone's answer to the message, waited for while the main looper runs. */
	Object answer(String service, long id) throws InterruptedException {
		String answer = "/" + service + id + "0";
		// Polls up to 250 times, idling the main looper and then sleeping 40 ms each time. It
		// waits about 10 seconds before the assertion fails.
		for (int i = 0; i < 250 && !items.containsKey(answer); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
		}
		assertTrue("no answer to " + service, items.containsKey(answer));
		return Deserializer.deserialize(items.get(answer));
	}
}
