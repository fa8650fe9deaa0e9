/*
 * Orders menu flow dictionaries by their "order" strings compared as text, so "10" sorts before
 * "9"; a missing order throws.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Dictionary2;

import java.util.Comparator;

class OrderComparator implements  Comparator {
    final MenuView owner;

    OrderComparator(MenuView owner) {
        this.owner = owner;
    }

    public int compareByOrder(Dictionary2 o1, Dictionary2 o2) {
        return (((String)o1.get("order")).compareTo ( ((String)o2.get("order")) ) );
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByOrder((Dictionary2) o, (Dictionary2) o1);
    }
}
