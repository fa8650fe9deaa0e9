package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;

class RunThenCallbackTask implements Runnable {

    final SearchableListField owner;

    final Runnable action;

    final Consumer callback;

    RunThenCallbackTask(SearchableListField owner, Runnable action, Consumer callback) {
        this.owner = owner;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        action.run();
        // dismissed is read after the action, which closes the popup only when every field is
        // valid. When it is set, a new dialog reuses the same callback.
        if (owner.popupControl.dismissed) {
            owner.showNewDialog(callback);
        }
    }
}
