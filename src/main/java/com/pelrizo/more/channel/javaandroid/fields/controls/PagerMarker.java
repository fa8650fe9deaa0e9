package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Marker interface.
 */
interface PagerMarker {}
