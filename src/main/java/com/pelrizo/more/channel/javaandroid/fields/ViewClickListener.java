/*
 * On click, opens the owning list field's filter dialog, passing the clicked view to
 * showFilterDialog.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ViewClickListener implements android.view.View.OnClickListener
{
    final AbstractListField owner;

    ViewClickListener(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void onClick(View v)
	{
		this.owner.showFilterDialog(v);
	}
}
