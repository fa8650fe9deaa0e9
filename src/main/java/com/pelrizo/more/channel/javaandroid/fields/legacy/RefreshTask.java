/*
 * Runnable whose only action is to call onFieldsReady on the owning field.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class RefreshTask implements Runnable {

    final SearchableListField owner;

    RefreshTask(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onFieldsReady();
    }
}
