/*
 * Read-only descriptive metadata about a connector: display text, versions, origin, category and
 * id.
 */
package com.pelrizo.more.channel.model;

public interface ConnectorInfo {
	
	String getTitle();
	String getSubtitle();
	String getAppVersion();
	String getSource();
	String getCategory();
	int getId();
	String getVersion();
	
}
