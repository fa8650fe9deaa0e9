package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Marks a screen whose menu covers the screen as a floating panel. The channel lets it fill and
 * handle the activity's options menu.
 */
public interface GridPresentation {
}
