package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Consumer;

class ResultDispatchTask implements Runnable {

    final SearchableListField owner;

    final Consumer callback;

    final SearchableListField other;

    ResultDispatchTask(SearchableListField owner, Consumer callback, SearchableListField other) {
        this.owner = owner;
        this.callback = callback;
        this.other = other;
    }

    @Override
    public void run() {
        // Non-inherited fields convert on the page and dispatch. Inherited ones pass the callback
        // the value other already holds.
        if (!owner.isInherited()) {
            owner.getPage().convert(owner.getId());
            owner.doAttachPage(callback);
        } else {
            callback.accept(other.getValue());
            owner.onFieldsReady();
        }
        // Cleared after either branch, but an exception in either branch leaves busy set.
        owner.busy = false;
    }
}
