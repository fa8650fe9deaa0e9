/*
 * Click handler attached to a whole pager page. A tap passes the item shown on that page to the
 * owning list pager field's onSelect.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class ItemClickListener implements View.OnClickListener {

    final PagerContentAdapter adapter;
    final Dictionary2 item;

    ItemClickListener(PagerContentAdapter adapter, Dictionary2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        adapter.owner.onSelect(item);
    }
}
