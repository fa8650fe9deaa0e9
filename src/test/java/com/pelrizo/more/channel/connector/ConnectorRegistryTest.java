package com.pelrizo.more.channel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.device.GpsChannel;
import com.pelrizo.more.channel.field.KernelChannel;

import org.junit.Test;

public class ConnectorRegistryTest {

	@Test
	public void operationGoesToTheRegisteredConnector() {
		KernelChannel.registerTypes(new Class[] { TestGps.class });
		ConnectorRegistry.setContext("app");
		Dictionary2 args = new Hashtable();
		args.put("value", "4838.39");
		assertEquals(48.639833, (Double) ConnectorRegistry.execute("gps", "convertPositionValue", args), 1e-6);
		assertEquals("app", args.get("context"));
		assertNull(ConnectorRegistry.execute("nope", "start", null));
	}

	/** The Android layer supplies the device side of the gps connector at run time. */
	public static class TestGps extends GpsChannel {
		public Dictionary2 getLastPosition() { return null; }
		public Dictionary2 getPosition(Dictionary2 parameters) { return null; }
	}
}
