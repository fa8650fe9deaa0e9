/*
 * Click handler for the clear button built by SearchFieldScreen: it empties the search inputs,
 * reruns the search with them cleared, then hides the search section.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.SectionField;

class ClearClickListener implements View.OnClickListener
{
	final SearchFieldScreen owner;
	final SectionField searchField;

	ClearClickListener(SearchFieldScreen searchpfieldscreen, SectionField searchField) {
		this.owner = searchpfieldscreen;
		this.searchField = searchField;
	}

	public final void onClick(View v)
	{
		this.owner.clearSearch(v);
		this.owner.runSearch(v);
		this.searchField.setVisibilityMode(View.GONE);
	}
}
