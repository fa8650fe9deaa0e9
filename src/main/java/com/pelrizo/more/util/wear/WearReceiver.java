/*
 * Receivers register under getTag and receive reassembled payloads through deliver.
 */
package com.pelrizo.more.util.wear;

public interface WearReceiver {

	public String getTag();

	public void deliver(String sourceName, String payload, long timestamp);

}
