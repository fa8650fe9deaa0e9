/*
 * On each click it first notifies a "click" event, then re-reads the value only when the field is
 * editable, and finally fires the field's action.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    final CheckBoxField field;

    CheckBoxClickListener(CheckBoxField field) {
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        field.notifyEvent("click", null);

        if (field.isEditable()) {
            field.refreshValue();
        }

        field.fireAction();
    }
}
