/*
 * Handles clicks on one pager position. A click rebuilds that position's RequestState through the
 * adapter and passes the row's data dictionary to the owner's onSelect.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final PagedAdapter adapter;
	final int position;

	ItemClickListener(PagedAdapter pagedadapter, int i) {
		adapter = pagedadapter;
		position = i;
	}

	@Override
	public void onClick(View view) {
		RequestState row = (RequestState) this.adapter.getItem(this.position);
		this.adapter.owner.onSelect(row.data);
	}
}
