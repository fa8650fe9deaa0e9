/*
 * Per-page bookkeeping: the key object, its position, a scrolling flag, a width factor and an
 * offset.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class ItemInfo {
    Object object;
    int position;
    boolean scrolling;
    float widthFactor;
    float offset;
}
