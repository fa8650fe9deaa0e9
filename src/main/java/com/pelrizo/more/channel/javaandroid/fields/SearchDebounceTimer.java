/*
 * Countdown that delays searches while the user types. Each text change restarts it, and only when
 * it runs out is the latest pending query passed to scheduleSearch.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.CountDownTimer;

    class SearchDebounceTimer extends CountDownTimer {

        final MapField host;

        SearchDebounceTimer(MapField host, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.host = host;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            host.scheduleSearch(host.pendingQuery);
        }
    }
