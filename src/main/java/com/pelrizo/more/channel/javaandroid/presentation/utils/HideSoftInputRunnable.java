/*
 * Runnable that hides the soft keyboard through the activity's input method service, using the
 * given view's window token to name the window whose input should close.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideSoftInputRunnable implements Runnable {
    final Activity activity;

    final View view;

    HideSoftInputRunnable(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.view.getWindowToken(), 0);
    }
}
