/*
 * Sorts ItemInfo objects by ascending position, using the difference of the two positions as the
 * sign.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import java.util.Comparator;

/**
 * Orders items by their position.
 */
final class PositionComparator implements Comparator<ItemInfo> {
    @Override
    public int compare(ItemInfo pLeftItem, ItemInfo pRightItem) {
        return pLeftItem.position - pRightItem.position;
    }
}
