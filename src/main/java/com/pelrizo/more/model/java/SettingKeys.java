/*
 * String keys plus a stored Context2. Three of the values (uiResourceDefinition, document and
 * attachment) equal ObjectTypes constants.
 */
package com.pelrizo.more.model.java;

public class SettingKeys {
	
	public final static String UI_RESOURCE_DEFINITION = "uiResourceDefinition";
	public final static String AUTOCOUNTER = "autocounter";
	public final static String SETTING = "setting";
	public final static String STATIC_SETTING = "staticSetting";
	public final static String DOCUMENT = "document";
	public final static String ATTACHMENT = "attachment";

	final Context2 source;

	public SettingKeys(Context2 source) {
		this.source = source;
	}

}
