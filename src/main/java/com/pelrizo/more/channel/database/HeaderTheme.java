/*
 * Holds a header's title and image file names, linked to the SmartTheme that owns it.
 */
package com.pelrizo.more.channel.database;

public class HeaderTheme {
	public String backgroundImage;
	public String title;
	public String headerImage;
	final SmartTheme theme;

	public HeaderTheme(SmartTheme theme) {
		this.theme = theme;
	}
}
