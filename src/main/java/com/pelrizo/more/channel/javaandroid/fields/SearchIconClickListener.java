/*
 * After a close has set filterDirty, the next search-icon click resets the iconified state once;
 * later clicks do nothing until the next close.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class SearchIconClickListener implements View.OnClickListener {

    final AbstractListField owner;

    SearchIconClickListener(AbstractListField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if(owner.filterDirty) {
            owner.filterDirty = false;
            owner.resetSearchIconified();
        }
    }
}
