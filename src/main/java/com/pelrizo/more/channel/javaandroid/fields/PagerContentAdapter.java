/*
 * Pager adapter that builds each page as a horizontal row of copies of the owner's visible
 * sub-fields. Each row is filled from the item at that page's position in the source field's
 * value. The page count comes from owner.layoutId, which setValue keeps equal to the value's
 * length. Fields marked with the color property become a colored strip at the start of the row
 * instead of a field copy.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

class PagerContentAdapter extends PagerAdapter {

    final ListPagerField owner;
    /**
     * The field whose sequence value supplies the page items; ListPagerField passes itself.
     */
    SearchableListField sourceField;

    public PagerContentAdapter(ListPagerField owner, SearchableListField sourceField) {
        this.owner = owner;
        this.sourceField = sourceField;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return owner.layoutId;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
        // instead of reusing the old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(owner.getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // A non-sequence value leaves the page as an empty row.
        if (sourceField.getValue() instanceof Sequence) {
            // The current item is put into the page request data under fieldsValue before the
            // fields are duplicated with that data.
            Dictionary2 ref = owner.getPage().getContext().getRequestData();
            ref.put("fieldsValue", ((Sequence) sourceField.getValue()).get(position));
            Dictionary2 item = (Dictionary2)((Sequence) sourceField.getValue()).get(position);

            layout.setOnClickListener(new ItemClickListener(this,item));
            for (int i = 0; i < owner.fields.count(); i++) {
                FormField field = (FormField) owner.fields.get(i);
                if (field.isVisible()) {
                    // Fields whose color property is true are drawn as a colored strip instead of
                    // being duplicated.
                    if (!ValueUtils.toBoolean(field.getRawProperty("color"))) {
                        FieldControl ed2 = (FieldControl) field.duplicate(2, ref);
                        // An always-valid copy receives the whole item. Any other copy gets only
                        // the item's value under its codeField property, or under its id when that
                        // property is missing.
                        if (ed2.isAlwaysValid()) {
                            ed2.setValue(item);
                        } else {
                            ed2.setValue(item.get(field.getStringPropertyOr("codeField", field.getId())));
                        }
                        View view = ed2.getContainer();

                        // A view can have only one parent, so it is detached before being added to
                        // this row.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        // Width is shared by weight: sizeX values 1 and 2 give a third and two
                        // thirds of the row.
                        layout.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, ValueUtils.toFloat(ed2.getProperty("sizeX"))));
                        if (field instanceof ImageField) {
                            view.setOnClickListener(new ContainerClickListener(this,item));
                        }
                    } else {
                        // The color code is read from the item under codeField. An empty code
                        // keeps color 0, which is fully transparent.
                        String colorCode = (String)item.get(field.getProperty("codeField"));
                        int color = 0;
                        if (!StringUtils.isEmpty(colorCode)) {
                            color = ColorUtils.parseColor(colorCode);
                        }
                        View colorIndicator = new View(owner.getContext());
                        colorIndicator.setBackgroundColor(color);
                        // The strip is 10 dp wide and full height. It is inserted at index 0, so a
                        // later color field's strip lands before an earlier one.
                        layout.addView(colorIndicator, 0, new LinearLayout.LayoutParams(UiHelper.dpToPxInt(10, owner.getContext()), LayoutParams.MATCH_PARENT));
                    }
                }
            }
        }
        container.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return layout;
    }
}
