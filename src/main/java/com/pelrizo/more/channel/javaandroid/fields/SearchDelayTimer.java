/*
 * CountDownTimer whose ticks do nothing. When it finishes, it calls the map field's handlePanEnd,
 * but only if a pan is still pending and has a target.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.CountDownTimer;

/**
 * Pan timer: every camera move restarts it, so the pan is handled once the map has rested.
 */
class SearchDelayTimer extends CountDownTimer {

    final MapField host;

    SearchDelayTimer(MapField host, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.host = host;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (host.panPending && host.panTarget != null) {
            host.handlePanEnd();
        }
    }
}
