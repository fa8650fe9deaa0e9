/*
 * Background thread that filters the owner's list by the lookup name and fills the list with the
 * result; any exception is logged under RefField's logger instead of propagating.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.util.java.logging.Logger;

class ListLookupThread  extends Thread {
    final RefField owner;
    final String lookupName;

    ListLookupThread(RefField owner, String name, String lookupName) {
        super(name);
        this.owner = owner;
        this.lookupName = lookupName;
    }

    @Override
    public void run() {
        try {
            this.owner.fillList(this.owner.filterList(this.lookupName));
        } catch (Exception e) {
            Logger.error(RefField.log, "Ref listFindButton error", e);
        }

    }
}
