/*
 * Handles clicks on the inline action row that PagedAdapter builds: a click fires the owner's
 * action named by its actionKey.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
	final PagedAdapter adapter;

	HeaderClickListener(PagedAdapter pagedAdapter) {
		this.adapter = pagedAdapter;
	}

	@Override
	public void onClick(View btn) {
		this.adapter.owner.fireNamedAction(this.adapter.owner.actionKey);
	}
}
