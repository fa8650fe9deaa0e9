package com.pelrizo.java.util;

/**
 * Marker interface; declares no members.
 */
public interface Marker
{
}
