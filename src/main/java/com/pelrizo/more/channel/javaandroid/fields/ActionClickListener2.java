/*
 * Click handler that fires the owning RefField's action only when the field has a value; otherwise
 * the click is ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ActionClickListener2  implements View.OnClickListener {
    final RefField owner;

    ActionClickListener2(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if(this.owner.hasValue()) {
            this.owner.fireAction();
        }

    }
}
