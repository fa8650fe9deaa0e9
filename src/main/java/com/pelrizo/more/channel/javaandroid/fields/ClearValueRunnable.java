package com.pelrizo.more.channel.javaandroid.fields;

class ClearValueRunnable implements Runnable {

    final RefField owner;

    ClearValueRunnable(RefField owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // The popup closes first. The changed flag is set before the value is reset and the event
        // is sent.
        owner.popup.dismiss();

        owner.changed = true;

        owner.setValue(null);
        owner.notifyEvent("clearValue", null);

        // The optional callback runs last, after clearValue has been notified.
        if (owner.callback != null) {

            owner.callback.run();
        }
    }
}
