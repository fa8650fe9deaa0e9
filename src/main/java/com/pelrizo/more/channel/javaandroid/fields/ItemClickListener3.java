/*
 * Handles taps on a RefField's list. In single-select mode a tap closes the popup, sets the tapped
 * record as the value, notifies selectItem and fires the field's action or, when none is set, its
 * select action. In multi-select mode a tap toggles the record's key in the sequence kept as the
 * list view's tag and updates the row's marker. Either way the owner's callback runs last when
 * set.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.StringUtils;

class ItemClickListener3  implements AdapterView.OnItemClickListener{
    final RefField owner;

    ItemClickListener3(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Sequence items = ((ListItemAdapter)this.owner.listView.getAdapter()).getItems();
        // With no records, as when only the no-entries row is shown, the tap changes nothing but
        // the callback still runs.
        if(items.count() > 0) {
            // Rows and records share positions, as PopulateListTask keeps them aligned.
            Object selected = items.get(position);
            ImageView marker = null;
            if(!this.owner.multiSelect) {
                this.owner.popup.dismiss();
                this.owner.changed = true;
                this.owner.setValue(selected);
                this.owner.notifyEvent("selectItem", selected);
                // The action takes precedence; the select action fires only when no action is set.
                if(!StringUtils.isEmpty(this.owner.getAction())) {
                    this.owner.fireAction();
                } else if(!StringUtils.isEmpty(this.owner.getSelectAction())) {
                    this.owner.fireSelectAction();
                }
            } else {
                if(selected instanceof Dictionary2) {
                    // Dictionary records are tracked by their key value, so the tag holds keys
                    // rather than records.
                    selected = ((Dictionary2)selected).get(this.owner.key);
                }

                Sequence checked = (Sequence)this.owner.listView.getTag();
                // The marker is taken only when the row's second child is an ImageView; otherwise
                // the toggle happens without a visual change.
                if(view instanceof LinearLayout && ((LinearLayout)view).getChildCount() > 1 && ((LinearLayout)view).getChildAt(1) instanceof ImageView) {
                    marker = (ImageView)((LinearLayout)view).getChildAt(1);
                }

                // toggle the item in the multi-selection
                if(!checked.contains(selected)) {
                    // An unchecked key is added and shows the check image; a checked one is
                    // removed and its image cleared.
                    checked.add(selected);
                    if(marker != null) {
                        marker.setImageResource(DrawableIds.btn_accept);
                    }
                } else {
                    checked.remove(selected);
                    if(marker != null) {
                        marker.setImageResource(0);
                    }
                }
            }
        }

        // Runs after any tap, whatever the mode or item count.
        if(this.owner.callback != null) {
            this.owner.callback.run();
        }

    }
}
