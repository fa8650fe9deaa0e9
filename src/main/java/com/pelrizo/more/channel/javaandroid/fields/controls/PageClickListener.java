/*
 * Click handler for adapter pages that casts the slider's form field to SliderField and asks it to
 * build its popup.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.SliderField;

class PageClickListener implements View.OnClickListener
{
	final PagedSelectionAdapter adapter;

	PageClickListener(PagedSelectionAdapter pagerAdapter)
	{
		adapter = pagerAdapter;
	}

	@Override
	public void onClick(View v)
	{
		((SliderField) adapter.owner.formField).buildPopup();
	}
}
