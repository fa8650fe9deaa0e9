/*
 * Produces the view shown for one tab. That view is the child field's container (or its body view
 * when it has none), wrapped in a horizontally padded ScrollView for scrollable sections, stacked
 * above the field's children marked floating. TabsField creates one builder per tab, and the tab
 * host calls createTabContent when it needs the content.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Builds a tab's content: the field's view, wrapped in a scroll view if the
 * field is scrollable, followed by the field's floating children.
 */
public class TabContentBuilder implements TabHost.TabContentFactory
{
    /**
     * Held as FieldControl because the builder needs its view accessors; the constructor's cast
     * fails for a FormField that is not a FieldControl.
     */
    protected FieldControl field;

    public TabContentBuilder(FormField field)
    {
        this.field = (FieldControl) field;
    }

    @Override
    public View createTabContent(String tag)
    {
        ViewGroup section = field.getContainer();
        View _tabContent = section != null ? section : (View) field
                .getBodyView();
        // Only a SectionField that reports itself scrollable is wrapped; other fields are used as
        // they are, and SearchableListField only gets its sizing flag.
        if (field instanceof SectionField
                && ((SectionField) field).isScrollable())
        {
            ScrollView _tabScrollView = new ScrollView(field.getContext());
            _tabScrollView.setFillViewport(true);
            // horizontal padding taken from the "conttab.childMargin" setting
            int marginDp = ValueUtils.toInt(field.resolveField(
                    "conttab.childMargin", null));
            // The setting is in dp; for example 8 dp on a screen with density 2 becomes 16 px of
            // padding on each side.
            int margin = UiHelper.dpToPxInt(marginDp, field.getContext());
            _tabScrollView.setPadding(margin, 0, margin, 0);
            _tabScrollView.addView(_tabContent,
                    ScrollView.LayoutParams.MATCH_PARENT,
                    ScrollView.LayoutParams.WRAP_CONTENT);
            _tabContent = _tabScrollView;
        }
        else if (field instanceof SearchableListField)
        {
            // size the list from its own view
            ((SearchableListField) field).heightFromView = true;
        }
        LinearLayout container = new LinearLayout(field.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the content take whatever height the floating children
        // below leave over.
        container.addView(_tabContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1f));
        for (int i = 0; i < field.getFields().count(); i++)
        {
            FieldControl subField = (FieldControl) field.getFields().get(i);
            if (subField.getRawProperty("floating") != null)
            {
                View subFieldContainer = subField.getContainer();
                // A view can have only one parent, so a floating child is detached from its
                // previous parent before being added here.
                if (subFieldContainer.getParent() != null)
                    ((ViewGroup) subFieldContainer.getParent())
                            .removeView(subFieldContainer);
                // A child count of 1 means only the content is present, so the separator is
                // inserted once, just before the first floating child.
                if (container.getChildCount() == 1)
                {
                    View separator = new View(field.getContext());
                    GradientDrawable grad = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0x22000000 });
                    separator.setBackgroundDrawable(grad);
                    int height = UiHelper.dpToPxInt(5.0F, field.getContext());
                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height);
                    // A negative top margin equal to the separator height pulls it up over the
                    // bottom edge of the content, so it takes no extra space.
                    separatorParams.setMargins(0, -1 * height, 0, 0);
                    container.addView(separator, separatorParams);
                }

                container.addView(subFieldContainer,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        return container;
    }

}
