/*
 * Click handler attached to an image field's view on a pager page. A tap reports that page's item
 * to the list pager field's onSelect.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class ContainerClickListener implements View.OnClickListener {

    final PagerContentAdapter adapter;
    final Dictionary2 item;

    ContainerClickListener(PagerContentAdapter adapter, Dictionary2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        adapter.owner.onSelect(item);
    }
}
