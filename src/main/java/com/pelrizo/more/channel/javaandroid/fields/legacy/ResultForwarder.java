/*
 * Consumer that casts each object it receives to a Dictionary2 and hands it to the owning field's
 * updateItem, not to createItem.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class ResultForwarder implements Consumer {

    final SearchableListField owner;

    ResultForwarder(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        owner.updateItem((Dictionary2) o);
    }
}
