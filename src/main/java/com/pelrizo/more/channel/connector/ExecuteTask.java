/*
 * Runnable used by ConnectorRegistry.executeAsync. On its own thread it runs the connector
 * operation through ConnectorRegistry.execute and hands the result to the handler; the result is
 * null when the connector is missing.
 */
package com.pelrizo.more.channel.connector;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

final class ExecuteTask implements Runnable {

	final Consumer handler;
	final String connectorName;
	final String operation;
	final Dictionary2 params;

	ExecuteTask(final Consumer handler, final String connector, final String operation, final Dictionary2 params) {
		this.handler = handler;
		this.connectorName = connector;
		this.operation = operation;
		this.params = params;
	}

	@Override
	public void run() {

		final Object ret = ConnectorRegistry.execute(connectorName, operation, params);
		handler.accept(ret);

	}
}
