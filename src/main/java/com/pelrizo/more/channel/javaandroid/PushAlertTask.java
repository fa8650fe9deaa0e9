/*
 * Carries one push notification's dialog data so it can be posted to the UI thread, where run
 * shows a confirm box with the alert text and title from the bundle and the two button labels. The
 * listener it creates reads the action, layout and extras fields back from this task when a button
 * is pressed.
 */
package com.pelrizo.more.channel.javaandroid;

import android.os.Bundle;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;

final class PushAlertTask implements Runnable {

    final MainAndroid channel;
    final Bundle data;
    final String positiveLabel;
    final String negativeLabel;
    final String positiveAction;
    final String positiveLayout;
    final String negativeAction;
    final String negativeLayout;
    /**
     * The caller has already removed the action keys from these extras, and the listener adds
     * action.layout to them.
     */
    final Dictionary2 extras;

    PushAlertTask(MainAndroid channel, Bundle data, String positiveLabel, String negativeLabel, String positiveAction, String positiveLayout, String negativeAction, String negativeLayout, Dictionary2 extras) {
        this.channel = channel;
        this.data = data;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.positiveAction = positiveAction;
        this.positiveLayout = positiveLayout;
        this.negativeAction = negativeAction;
        this.negativeLayout = negativeLayout;
        this.extras = extras;
    }

    @Override
    public void run() {

        MainAndroid.showConfirmBox(
                channel.getActivity(),
                data.getString("alert"), data.getString("title"),
                positiveLabel, negativeLabel, null,
                new PushAlertClickListener(this));
    }

}
