package com.brarolor;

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

import java.util.ArrayList;
import java.util.List;

/**
 * A paired watch as a test plays it on the wearable stand-in's data layer: it keeps what reaches
 * its channels and answers a "sum" flow with the sum of the values a and b.
 */
public class FbWatch implements DataApi.DataListener {
	/** Channel path and the message received on it. */
	public final List<Object[]> received = new ArrayList<>();

	public FbWatch() {
		Wearable.DataApi.a(null, this);
	}

	@Override
	public void onDataChanged(DataEventBuffer events) {
		for (DataEvent event : events) {
			String path = event.getDataItem().getUri().getPath();
			if (event.getType() != DataEvent.TYPE_CHANGED || !(path.startsWith("/ChannelWear") || path.startsWith("/WatchNotes")))
				continue;
			DataMap in = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
			Dictionary2 message = (Dictionary2) Deserializer.deserialize(in.getString("data"));
			received.add(new Object[] { path, message });
			if ("sum".equals(message.get("flowType"))) {
				Dictionary2 answer = new Hashtable();
				answer.put("answer", String.valueOf(java.lang.Integer.parseInt((String) message.get("a")) + java.lang.Integer.parseInt((String) message.get("b"))));
				PutDataMapRequest reply = PutDataMapRequest.eS("/" + in.getString("fromService") + in.getLong("controlTimestamp") + "0");
				reply.getDataMap().putInt("page", 1);
				reply.getDataMap().putInt("pages", 1);
				reply.getDataMap().putString("data", Serializer.serialize(answer));
				reply.getDataMap().putString("fromService", path.substring(1, path.indexOf(String.valueOf(in.getLong("controlTimestamp")))));
				reply.getDataMap().putLong("controlTimestamp", in.getLong("controlTimestamp"));
				Wearable.DataApi.putDataItem(null, reply.asPutDataRequest());
			}
		}
	}
}
