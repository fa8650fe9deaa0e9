/*
 * Base for named connectors that run operations on an argument dictionary. ConnectorRegistry calls
 * init and then start on creation, and the hooks do nothing unless overridden.
 */
package com.pelrizo.more.channel.connector;

import com.pelrizo.java.util.Dictionary2;

public abstract class Connector {

	public abstract String getName();
	public abstract Object execute(final String op, Dictionary2 args);

	// lifecycle methods:
	public void init() {
	}

	public void start() {
	}

	public void stop() {
	}

}
