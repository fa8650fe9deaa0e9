/*
 * Tagged type reporting, as booleans, which lifecycle controls a connector accepts.
 */
package com.pelrizo.more.channel.model;

import com.pelrizo.more.model.java.Tagged;

public interface ConnectorCapabilities extends Tagged {
	
	boolean isPausable();
	boolean isStoppable();
	boolean isRestartable();
	boolean isCancellable();

}
