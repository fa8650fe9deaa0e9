/*
 * Runnable whose only action is to make the owning field fill itself.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class FillTask implements Runnable {

    final SearchableListField owner;

    FillTask(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fill();
    }
}
