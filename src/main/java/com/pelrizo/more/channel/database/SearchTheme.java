/*
 * Holds the search image name and icon size for a SmartTheme.
 */
package com.pelrizo.more.channel.database;

public class SearchTheme {
	public String findImage;
	public int iconSize;
	final SmartTheme theme;

	public SearchTheme(SmartTheme theme) {
		this.theme = theme;
	}
}
