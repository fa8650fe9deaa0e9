package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Marks a presentation embedded inside a field of another screen. It never takes the back key or
 * the options menu.
 */
public interface ChildPresentation {
}
