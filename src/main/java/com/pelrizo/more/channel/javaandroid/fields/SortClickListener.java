/*
 * Header click listener bound to one column's code field; each click asks the table to toggle the
 * sort order for that field.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class SortClickListener implements View.OnClickListener
{
    final String sortField;
    final TableField owner;

    SortClickListener(TableField _owner, String field1)
    {
        super();
        sortField = field1;
        owner = _owner;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.toggleOrder(this.sortField);
    }
}
