/*
 * Click listener that opens the owning LinkField's value as a link; LinkField attaches it only to
 * read-only fields.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class LinkClickListener implements View.OnClickListener
{
	final LinkField owner;
	LinkClickListener(LinkField owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(View v) 
	{
		owner.openLink();
	}
}
