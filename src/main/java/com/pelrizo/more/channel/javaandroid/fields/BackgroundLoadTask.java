/*
 * AsyncTask that calls the owner's applyFilter on a background thread, skipping the call if the
 * task was already cancelled when the work starts; it publishes no progress or result.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.AsyncTask;

class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {

    final AbstractListField owner;

    BackgroundLoadTask(AbstractListField owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if(!isCancelled()) {
            owner.applyFilter();
        }
        return null;
    }
}
