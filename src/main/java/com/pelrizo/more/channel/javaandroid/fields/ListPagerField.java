/*
 * A searchable list field that shows its value, a sequence of dictionaries, as swipeable pages
 * with a dot indicator underneath. layoutId doubles as the page count: setValue stores the
 * sequence length there, and PagerContentAdapter returns it from getCount. When the value changes,
 * setValue compares old and new items by the compare keys to pick a target page. If
 * selectOnValueChange is set, it then turns to that page and selects its item. Every selection
 * goes through onSelect, which either fires the page-change action or falls back to the parent's
 * handling.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.calendar.CalendarPager;
import com.pelrizo.more.channel.javaandroid.fields.controls.pager.CirclePageIndicator;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class ListPagerField extends SearchableListField {

    protected CirclePageIndicator pageIndicator;
    protected ViewPager pager;
    /**
     * Read in onBeforeCreate. When true, a value change turns to the changed page and selects it,
     * and swipes also select.
     */
    protected boolean selectOnValueChange;
    /**
     * Suppresses the first selection that setValue would make. It is cleared after one such
     * change, or by an unsetIgnoreFirstValueChange notification.
     */
    protected boolean ignoreFirstValueChange;
    /**
     * The keys compared between old and new items. The list always starts with code, followed by
     * any keys from the compareKeys property.
     */
    private String [] compareKeys;

    private void updateIndicatorVisibility() {
        // With fewer than two pages the dots carry no information, so they are hidden.
        if (layoutId < 2) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelect(Dictionary2 item) {
        // With a page-change action, the item is selected before the action fires, so the action
        // sees the new selection. Otherwise the parent handles it. In both cases the item is
        // selected once more at the end.
        String action = getProperty("action.pageChange");
        if (!StringUtils.isEmpty(action)) {
            selectItem(item);
            fireNamedAction(action);
        } else {
            super.onSelect(item);
        }
        selectItem(item);
    }

    @Override
    public String getLabel() {
        return "listPager";
    }


    @Override
    protected Object createContainer() {
        LinearLayout layout = (LinearLayout)super.createContainer();
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }


    @Override
    protected Object createBody() {
        pager = new CalendarPager(getContext());
        // The field is passed as both owner and source, so the pages are built from this field's
        // own value.
        pager.setAdapter(new PagerContentAdapter(this,this));

        pageIndicator = new CirclePageIndicator(getContext());
        // Unless color attributes override them, the current dot is opaque white and the other
        // dots are translucent black.
        pageIndicator.setFillColor(getColorAttribute("selectedPageIndicatorColor",0xFFFFFFFF));
        pageIndicator.setStrokeColor(getColorAttribute("pageIndicatorColor",Color.parseColor("#33000000")));
        pageIndicator.setPadding(0, SpacingValues.getSmallSpacing(), 0, SpacingValues.getSmallSpacing());
        pageIndicator.setViewPager(pager);
        // Swipes report selections only when selectOnValueChange is set or a page-change action is
        // configured.
        if (selectOnValueChange || !StringUtils.isEmpty(getProperty("action.pageChange"))) {
            pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
        }

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(SpacingValues.getMediumSpacing(),0,SpacingValues.getMediumSpacing(),0);
        layout.addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(pageIndicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        selectOnValueChange = ValueUtils.toBoolean(resolveField("selectOnValueChange", null));
        ignoreFirstValueChange = ValueUtils.toBoolean(resolveField("ignoreFirstValueChange", null));
        // For compareKeys "name,type" the list becomes code, name, type. Without the property it
        // is just code.
        String keys = !StringUtils.isEmpty(getProperty("compareKeys"))? "code," + getProperty("compareKeys"): "code";
        compareKeys = keys.split(",");
    }

    @Override
    public void resizeToFit() {
        //do nothing
    }

    @Override
    public void onDataChange(String from, Dictionary2 data) {
        super.onDataChange(from, data);
        String operation = (String)data.get("operation");
        Object value = data.get("value");
        // A selectItem notification selects the given item, then turns the pager to the first item
        // whose code equals the given item's code.
        if (notifyIfMatch("selectItem", data, from) && "selectItem".equals(operation) && value != null && value instanceof Dictionary2) {
            onSelect((Dictionary2) value);
            if (getValue() != null && getValue() instanceof Sequence) {
                Sequence items = (Sequence) getValue();
                for (int i = 0; i < items.count(); i++) {
                    if (((Dictionary2) items.get(i)).get("code").equals(((Dictionary2)value).get("code"))) {
                        pager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
        // clearSelection deselects the first entry of getItems, if that list is not empty.
        if (notifyIfMatch("clearSelection", data, from) && getItems().count() > 0) {
            deselectItem((Dictionary2)getItems().get(0));
        }
        if (notifyIfMatch("unsetIgnoreFirstValueChange", data, from)) {
            ignoreFirstValueChange = false;
        }
    }

    @Override
    public void setValue(Object value) {
        // The old value is read before super.setValue replaces it, so the old and new sequences
        // can be compared.
        Sequence oldValue = (Sequence)getValue();
        super.setValue(value);
        // layoutId is the page count the adapter returns. It stays 0 for a null or non-sequence
        // value.
        layoutId = 0;
        // position of the item to select after the change, -1 if none
        int pos = -1;
        if (value != null && value instanceof Sequence) {
            layoutId = ((Sequence) value).count();
            if (oldValue != null) {
                // With equal lengths, pos becomes the last index whose old item has a non-null key
                // that differs from the new item. The break leaves only the key loop, so later
                // indices overwrite earlier ones. For example, old codes A,B,C and new codes A,X,Y
                // give pos 2; if nothing differs, pos stays -1.
                if (oldValue.count() == ((Sequence) value).count()) {
                    for (int i = 0; i < oldValue.count(); i++) {
                        for (String key : compareKeys) {
                            if (((Dictionary2) oldValue.get(i)).get(key) != null && !((Dictionary2) oldValue.get(i)).get(key).equals(((Dictionary2) ((Sequence) value).get(i)).get(key))) {
                                pos = i;
                                break;
                            }
                        }
                    }
                } else if (oldValue.count() < ((Sequence) value).count()) {
                    // When the list grows, pos points at the first new item. For example, 3 old
                    // and 5 new items give pos 3.
                    pos = oldValue.count();
                } else if (((Sequence)value).count() > 0) {
                    // When the list shrinks but is not empty, the pager goes back to the first
                    // page.
                    pos = 0;
                }
            } else {
                // With no previous value, the pager starts at the first page.
                pos = 0;
            }
        }
        updateIndicatorVisibility();
        // Because the adapter's getItemPosition returns POSITION_NONE, this rebuilds every page
        // from the new value.
        pager.getAdapter().notifyDataSetChanged();
        pager.postInvalidate();
        if (layoutId == 0) {
            // An empty or non-sequence value also empties the selection list.
            getItems().clear();
        } else if (selectOnValueChange){
            boolean change = false;
            // A change is needed when the target page differs from the current one, or when there
            // was no earlier non-empty value.
            if (pos >= 0 && (pos != pager.getCurrentItem() || oldValue == null || oldValue.count() == 0)) {
                change=true;
            }
            // Otherwise, the first selected item is compared with the item at pos by each compare
            // key. Any difference from a non-null selected key forces a reselect.
            if (!change && pos >= 0 && getItems().count()>0) {
                for (String key : compareKeys) {
                    if (((Dictionary2)getItems().get(0)).get(key) != null && !((Dictionary2)getItems().get(0)).get(key).equals(((Dictionary2) ((Sequence) value).get(pos)).get(key))) {
                        change = true;
                        break;
                    }
                }
            }
            if (change) {
                // With ignoreFirstValueChange set, the first change neither turns the page nor
                // selects an item. The flag is then cleared, so later changes act normally.
                if (!ignoreFirstValueChange) {
                    pager.setCurrentItem(pos);
                    onSelect((Dictionary2) ((Sequence) value).get(pos));
                }
                ignoreFirstValueChange = false;
            }
        }
    }
}
