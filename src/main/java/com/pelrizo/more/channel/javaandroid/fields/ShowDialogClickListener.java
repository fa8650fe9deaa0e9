/*
 * On each click, opens the owning list field's create dialog with a callback that adds the entered
 * values as a new row.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ShowDialogClickListener implements android.view.View.OnClickListener
{
    final AbstractListField owner;

    ShowDialogClickListener(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void onClick(View v)
	{
		this.owner.openCreateDialog(new DialogCallback(this));
	}
    
}
