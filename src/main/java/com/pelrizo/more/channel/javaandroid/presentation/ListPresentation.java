package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Marks a screen whose menu is a list in a side drawer. The channel lets it fill and handle the
 * activity's options menu.
 */
public interface ListPresentation {
}
