/*
 * Callback for a change to a pair of string values.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public interface PairListener {
    void onPairChanged(String str, String str2);
}
