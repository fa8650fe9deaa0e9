package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class IconifyClickListener implements View.OnClickListener {

    final SearchableListField owner;

    IconifyClickListener(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Acts only while filterShown is set. Clearing it makes repeated clicks do nothing.
        if (owner.filterShown) {
            owner.filterShown = false;
            owner.resetSearchIconified();
        }
    }
}
