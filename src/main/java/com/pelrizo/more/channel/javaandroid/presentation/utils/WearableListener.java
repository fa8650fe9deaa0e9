/*
 * Extends WearableListenerService without overriding anything, so all behavior comes from the base
 * class.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import com.google.android.gms.wearable.WearableListenerService;

public class WearableListener extends WearableListenerService {
}
