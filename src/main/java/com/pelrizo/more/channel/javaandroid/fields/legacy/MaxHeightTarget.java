package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Interface MaxHeightTarget.
 */
public interface MaxHeightTarget {

    /**
     * Sets the max height.
     * 
     * @param maxHeight
     *            the new max height
     */
    void setMaxHeight(int maxHeight);

    /**
     * Gets the max height.
     * 
     * @return the max height
     */
    int getMaxHeight();
}
