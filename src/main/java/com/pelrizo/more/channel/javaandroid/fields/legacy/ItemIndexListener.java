package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * Listener interface for grid events.
 */
public interface ItemIndexListener {

    /**
     * On index changed.
     * 
     * @param itemIndex
     *            the item index
     */
    void onIndexChanged(int itemIndex);
}
