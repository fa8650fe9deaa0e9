/*
 * Bare theme part that only keeps a link to its SmartTheme.
 */
package com.pelrizo.more.channel.database;

public class ThemeComponent {
	final SmartTheme theme;

	public ThemeComponent(SmartTheme theme) {
		this.theme = theme;
	}
}
