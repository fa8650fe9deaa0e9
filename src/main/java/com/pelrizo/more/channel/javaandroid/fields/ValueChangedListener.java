/*
 * Consumer that rebuilds the owning RefField's popup whenever it receives a value; the value
 * itself is ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;

class ValueChangedListener  implements Consumer {
    final RefField owner;

    ValueChangedListener(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        this.owner.buildPopup();
    }
}
