/*
 * Runnable whose only action is to have the owning field's channel host show that field's current
 * error message.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class ApplyConfigTask implements Runnable {

    final SearchableListField owner;

    ApplyConfigTask(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getChannelHost().showErrorText(owner.errorMessage);
    }
}
