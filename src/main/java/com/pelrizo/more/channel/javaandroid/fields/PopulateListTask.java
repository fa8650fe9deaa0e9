/*
 * Runnable that rebuilds a RefField's list adapter from a sequence of record dictionaries. Each
 * record becomes a row of up to two texts and joins the adapter's records only when it yields a
 * text, which keeps rows and records aligned by position. An empty result shows a single
 * no-entries row, and the search box is shown only when the list is long or a search is under way.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

class PopulateListTask   implements Runnable{
    final RefField owner;
    final Sequence items;

    PopulateListTask(RefField owner, Sequence items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        ListItemAdapter adapter = (ListItemAdapter)this.owner.listView.getAdapter();
        // Both rows and records are emptied before refilling, so nothing from an earlier result is
        // kept.
        adapter.clear();
        adapter.setItems(new ArrayList());
        ArrayList shownItems = new ArrayList();
        String[] columns;
        // Explicit column names take precedence; otherwise the result fields are used.
        if(this.owner.getColumnNames() != null && this.owner.getColumnNames().length > 0) {
            columns = this.owner.getColumnNames();
        } else {
            columns = this.owner.resultFields;
        }

        for(Enumeration elements = this.items.elements(); elements.hasMoreElements(); ) {
            Dictionary2 item = (Dictionary2)elements.nextElement();
            // at most two non-null column values are shown per row
            String[] texts = new String[Math.min(columns.length, 2)];
            int filled = 0;

            // Only the first two columns are read, null values are skipped and texts pack left, so
            // with a null and b set the row is b followed by an empty slot.
            for(int column = 0; column < texts.length; ++column) {
                if(item.get(columns[column]) != null) {
                    texts[filled] = "" + item.get(columns[column]);
                    ++filled;
                    if(filled == texts.length) {
                        break;
                    }
                }
            }

            // A record with no shown value gets no row and is left out of the records.
            if(filled > 0) {
                shownItems.add(item);
                adapter.insert(texts, adapter.getCount());
            }
        }

        if(shownItems.count() == 0) {
            // The text comes from the noEntriesMessage field, default no-entries, resolved as a
            // resource key; this row has no matching record.
            adapter.insert(new String[]{ResourceManager.resolveKey((String) this.owner.resolveField("noEntriesMessage", "no-entries"))}, adapter.getCount());
        }

        // Records are attached only after every row is inserted.
        adapter.getItems().addRange(shownItems);
        if(this.owner.searchEdit != null) {
            // More than 10 rows, or typed search text, shows the box, so a search that narrows to
            // a few rows keeps it visible.
            if(adapter.getCount() > 10 || this.owner.searchEdit.getText().length() > 0) {
                this.owner.searchEdit.setVisibility(View.VISIBLE);
            } else {
                this.owner.searchEdit.setVisibility(View.GONE);
            }
        }

    }
}
