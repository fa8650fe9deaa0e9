/*
 * Runnable that opens the soft keyboard through the activity's input method service; SHOW_FORCED
 * keeps it shown until it is explicitly hidden, for example by HideSoftInputRunnable.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowSoftInputRunnable implements Runnable {
    final Activity activity;

    ShowSoftInputRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
