/*
 * Menu view that adds sections in sorted key order and places each section's items after sortItems
 * has ordered them. Each section ends with a 1 dp divider line.
 */
package com.brarolor.g;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.MenuView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.Collections;
import java.util.List;

public class SectionListForm extends  MenuView {

    @Override
    protected void addSections(Dictionary2 items) {
        // Keys are copied and sorted with Collections.sort, so they must be mutually comparable;
        // e.g. keys B and A put section A first.
        List keys = new ArrayList(items.keys());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            // Each value must be a Sequence of Dictionary2 items or the casts throw; an empty
            // section still gets its divider.
            Sequence sectionItems = (Sequence) items.get(keys.get(i));
            sortItems(sectionItems);
            for (int j = 0; j < sectionItems.count(); j++) {
                Dictionary2 item = (Dictionary2) sectionItems.get(j);
                addItem(item);
            }
            // divider line after each section
            View view = new View(getContext());
            view.setBackgroundColor(Color.parseColor("#DDDDDD"));
            itemContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1f, getContext()));

        }
    }
}
