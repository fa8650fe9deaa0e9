package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Marks a presentation shown as a modal above the current screen. It takes the back key and key
 * events while it is the topmost presentation.
 */
public interface ModalPresentation {
}
