/*
 * Countdown timer used to debounce searching: ticks do nothing, and a search starts for the owning
 * field only when the timer finishes.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.os.CountDownTimer;

class SearchDebounceTimer extends CountDownTimer {
    final SearchableListField owner;

    SearchDebounceTimer(SearchableListField owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Inline and compact types run applyFilter in a new background task, first cancelling any
        // earlier task kept in header. Other types call executeFilter directly. A null search text
        // starts nothing.
        if ("inline".equals(owner.filterType) || "compact".equals(owner.filterType)) {
            if (owner.getSearchText() != null) {
                if (owner.header != null) {
                    owner.header.cancel(true);
                }
                owner.header = new SearchAsyncTask(owner);
                owner.header.execute();
            }
        } else {
            owner.executeFilter();
        }
    }
}
