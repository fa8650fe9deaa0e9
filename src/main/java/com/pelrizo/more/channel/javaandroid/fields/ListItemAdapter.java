/*
 * Array adapter for a RefField's popup list. The base adapter holds one String[] of display texts
 * per row, while items holds the matching record dictionaries by position, read by getView and the
 * click listener. Each row gets an extra ImageView marker at its end that shows a check for
 * selected records or an arrow, and a letter index over the records' name values backs fast
 * scrolling.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

import java.util.Collections;
import java.util.Vector;

public class ListItemAdapter  extends ArrayAdapter implements SectionIndexer {
    final RefField owner;
    /**
     * Records parallel to the displayed rows; replaced through setItems.
     */
    protected ArrayList items = new ArrayList();
    /**
     * Maps each initial letter to the first position that starts with it; filled by getSections.
     */
    protected Dictionary2 sectionIndex;
    /**
     * Sorted initial letters; null until getSections first runs, then kept, and setItems does not
     * reset it.
     */
    protected Object[] sections;

    public ListItemAdapter(RefField owner, Context context, int resource, int textViewResourceId, java.util.ArrayList objects, ArrayList items) {
        super(context, resource, textViewResourceId, objects);
        this.owner = owner;
        this.items = items;
        this.sectionIndex = new Hashtable();
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getPositionForSection(int section) {
        // Needs getSections to have run. A section past the end is clamped to the last one: with
        // sections A, B, C, a request for 5 gives the position of C.
        int lastSection = this.sections.length - 1;
        if(lastSection < section) {
            section = lastSection;
        }

        return ((Integer)this.sectionIndex.get(this.sections[section])).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        if(this.sections == null) {
            // sections are the first letters of the item names, mapped to their first position
            for(int index = 0; index < this.items.count(); ++index) {
                // Each record needs a non-empty name; its first character, upper-cased, is the
                // section letter.
                String letter = (String)((Dictionary2)this.items.get(index)).get("name");
                letter = letter.substring(0, 1).toUpperCase();
                // Only the first position per letter is kept: names apple, avocado, banana give A
                // at 0 and B at 2.
                if(!this.sectionIndex.contains(letter)) {
                    this.sectionIndex.put(letter, Integer.valueOf(index));
                }
            }

            Vector sortedLetters = new Vector(((Hashtable)this.sectionIndex).keySet());
            // Letters are sorted as strings so the index reads in order.
            Collections.sort(sortedLetters);
            this.sections = new Object[this.sectionIndex.count()];
            sortedLetters.toArray(this.sections);
        }

        return this.sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates the row from its layout, which must be a LinearLayout.
        LinearLayout row = (LinearLayout)super.getView(position, convertView, parent);
        ImageView marker = null;
        // A row with more children than the smaller of 2 and the column count already carries its
        // marker as last child, as a reused row does; otherwise a 45dp marker with 10dp side
        // padding is appended.
        if(row.getChildCount() > Math.min(2, this.owner.columnNames.length)) {
            marker = (ImageView)row.getChildAt(row.getChildCount() - 1);
        } else {
            int padding = UiHelper.dpToPxInt(10.0F, this.getContext());
            marker = new ImageView(this.getContext());
            marker.setScaleType(ImageView.ScaleType.FIT_CENTER);
            marker.setPadding(padding, 0, padding, 0);
            row.addView(marker, UiHelper.dpToPxInt(45.0F, this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if(this.getItem(position) instanceof String[]) {
            String[] texts = (String[])this.getItem(position);
            int index = 0;

            // Every child except the last, the marker, is a TextView filled by index; empty texts
            // and views past the array are hidden, so the one-text no-entries row shows a single
            // line.
            for(int textCount = row.getChildCount() - 1; index < textCount; ++index) {
                if(index < texts.length) {
                    TextView textView = (TextView)row.getChildAt(index);
                    String text = texts[index];
                    textView.setText(text);
                    if(!StringUtils.isEmpty(text)) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    TextView emptyView = (TextView)row.getChildAt(index);
                    emptyView.setText("");
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        // Skipped when there are no records, as with the no-entries row.
        if(this.items != null && this.items.count() > 0) {
            Dictionary2 entry = (Dictionary2)this.items.get(position);
            Sequence selected = new ArrayList();
            // Single-select compares with the current value; multi-select uses the value sequence,
            // or the list view's tag of pending checks when no value is set.
            if(!this.owner.multiSelect) {
                selected.add(this.owner.getValue());
            } else if(this.owner.getValue() != null) {
                selected = (Sequence)this.owner.getValue();
            } else {
                selected = (Sequence)this.owner.listView.getTag();
            }

            // Cleared first so a reused row keeps no earlier marker.
            marker.setImageResource(0);
            for(int selectedIndex = 0; selectedIndex < selected.count(); ++selectedIndex) {
                // Without a title each row shows an arrow with 20dp padding whenever the selection
                // list is non-empty, whichever record is selected.
                if(!this.owner.showTitle) {
                    int padding = UiHelper.dpToPxInt(20.0F, this.getContext());
                    marker.setPadding(padding, padding, padding, padding);
                    marker.setImageResource(DrawableIds.arrow_dark);
                } else {
                    // The record's key is compared with each selected key; the first match shows
                    // the check and stops the loop.
                    if(StringUtils.isEqual(entry.get(this.owner.key), selected.get(selectedIndex))) {
                        marker.setImageResource(DrawableIds.btn_accept);
                        break;
                    }

                    marker.setImageResource(0);
                }
            }
        }

        return row;
    }
}
