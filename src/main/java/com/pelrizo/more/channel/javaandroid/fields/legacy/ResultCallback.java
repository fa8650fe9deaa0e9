/*
 * Consumer that casts each object it receives to a Dictionary2 and has the owning field create an
 * item from it.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class ResultCallback implements Consumer {
    final SearchableListField owner;

    ResultCallback(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        owner.createItem((Dictionary2) o);
    }
}
