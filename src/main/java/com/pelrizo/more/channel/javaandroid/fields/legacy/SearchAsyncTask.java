/*
 * Background task that runs the owning field's applyFilter off the main thread, unless the task is
 * already cancelled when its work begins.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.os.AsyncTask;

class SearchAsyncTask extends AsyncTask<Void, Void, Void> {
    final SearchableListField owner;

    SearchAsyncTask(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!isCancelled()) {
            owner.applyFilter();
        }
        return null;
    }
}
