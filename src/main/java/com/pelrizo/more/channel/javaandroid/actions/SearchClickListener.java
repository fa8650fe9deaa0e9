/*
 * Click handler for the search button built by SearchFieldScreen: it runs the search with the
 * current inputs and then hides the search section.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.SectionField;

class SearchClickListener implements View.OnClickListener
{
	final SearchFieldScreen owner;
	final SectionField searchField;

	SearchClickListener(SearchFieldScreen searchpfieldscreen, SectionField searchField) {
		this.owner = searchpfieldscreen;
		this.searchField = searchField;
	}

	public final void onClick(View v)
	{
		this.owner.runSearch(v);
		this.searchField.setVisibilityMode(View.GONE);
	}
}
