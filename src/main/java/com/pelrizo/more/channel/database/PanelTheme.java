/*
 * Plain panel settings: size, padding and colours written as comma-separated component strings,
 * linked to the owning SmartTheme.
 */
package com.pelrizo.more.channel.database;

public class PanelTheme {
	public int width;
	public String fillColor;
	public String altFillColor;
	public String highlightColor;
	public String borderColor;
	public int height;
	public String textColor;
	public int paddingX;
	public int paddingY;
	final SmartTheme theme;

	public PanelTheme(SmartTheme theme) {
		this.theme = theme;
	}
}
