package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Marks a presentation shown as a panel over another screen (header, footer, slider). The channel
 * hands back key, menu and key events to the main screen instead.
 */
public interface PanelPresentation {
}
