/*
 * Consumer given to the dialog by a click handler; it casts the result to a Dictionary2 and has
 * the handler's owner create an item from it.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class ClickResultCallback implements Consumer {
    final ClickHandler outer;

    ClickResultCallback(ClickHandler outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Object o) {
        outer.owner.createItem((Dictionary2) o);
    }
}
