/*
 * Draws one row of the swipe list and records touches for the swipe gesture. refreshRow builds the
 * views once per row view: a frame holds the action view, parked off to the right, beneath the row
 * content, which has id 0 so SwipeGestureListener can find and slide both. Each refresh then
 * colors the left strip and fills the title and two right-hand labels from the texts
 * collectRowFields derives from the parent field's children. setRowValue stores the value
 * refreshRow reads and picks the strip color.
 */
package com.brarolor.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolor.resources.ViewIds;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

class SwipeRowView extends RowGridView {
    /**
     * Color of the left strip, set by setRowValue; white when the row gives none.
     */
    private int color;
    final SwipeListField listField;

    public SwipeRowView(SwipeListField swipeListField, Context context) {
        super(context);
        this.listField = swipeListField;
        // Every row built sets the list's background to white, which rows use for their
        // background, strip and border stroke.
        this.listField.backgroundColor = Color.WHITE;
    }

    @Override
    public void refreshRow() {
        RequestState state = (RequestState) getValue();
        // The view tree is built only on the first refresh of this row view; later refreshes just
        // refill it.
        if (!hasLayoutFlag()) {
            FrameLayout border = new FrameLayout(getContext());
            // Bottom padding leaves a 1 dp strip under the row.
            border.setPadding(0, 0, 0, UiHelper.dpToPxInt(1, getContext()));

            // the row content uses id 0 so the gesture listener can find it
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setId(0);
            row.setBackgroundColor(listField.backgroundColor);
            // Replaces the plain color just set with a transparent fill and a 2 px border in the
            // list's background color.
            row.setBackgroundDrawable(createBackgroundDrawable(2.0f, Color.TRANSPARENT, listField.backgroundColor));

            setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout colorView = new LinearLayout(getContext());
            colorView.setBackgroundColor(listField.backgroundColor);
            colorView.setId(ViewIds.colorView);
            row.addView(colorView, new LinearLayout.LayoutParams(listField.itemPadding, LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout titleLayout = new LinearLayout(getContext());
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            titleLayout.setId(ViewIds.titleDetailView);
            row.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(getContext());
            title.setId(ViewIds.titleLabel);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(TextSizes.getSmallMediumFontSize());
            title.setTextColor(Color.BLACK);
            // Outside portrait the title is capped at 60% of screen width, in portrait at 42%;
            // e.g. a 1080 px wide portrait screen gives 453 px.
            int titleMaxWidth = (int) ((double) DeviceUtils.getScreenSizePx(getContext()).x * 0.6D);

            title.setMaxWidth(DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT ?
                    (int) ((double) DeviceUtils.getScreenSizePx(getContext()).x * 0.42D) : titleMaxWidth);
            titleLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout rightLayout = new LinearLayout(getContext());
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            rightLayout.setId(ViewIds.topRightView);

            TextView detail = new TextView(getContext());
            detail.setId(ViewIds.topRightDetailLabel);
            detail.setSingleLine();
            detail.setEllipsize(TextUtils.TruncateAt.END);
            detail.setTextColor(0xFF888888);
            rightLayout.addView(detail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            detail.setTextSize(TextSizes.getSmallFontSize());
            detail.setGravity(Gravity.RIGHT);


            TextView subDetail = new TextView(getContext());
            subDetail.setSingleLine();
            subDetail.setEllipsize(TextUtils.TruncateAt.END);

            subDetail.setTextColor(0xFF888888);
            rightLayout.addView(subDetail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            subDetail.setId(ViewIds.topRightSubDetailLabel);

            subDetail.setTextSize(TextSizes.getTinySmallFontSize());
            subDetail.setGravity(Gravity.RIGHT);

            titleLayout.setPadding(listField.basePadding, listField.basePadding, listField.basePadding, listField.basePadding);

            // Weight 1 gives the right-hand column all width the title leaves.
            row.addView(rightLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
            rightLayout.setPadding(listField.basePadding, UiHelper.dpToPxInt(4, getContext()), listField.basePadding, 0);

            // Twice the swipe offset, e.g. 100 dp, which is how far the gesture listener slides
            // the row content.
            int actionWidth = listField.getSwipeOffset() * 2;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actionWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout actionView = new LinearLayout(getContext());
            actionView.setId(ViewIds.actionView);
            // Red is used when the action.swipe.backgroundColor property is absent.
            actionView.setBackgroundColor(ColorUtils.parseColor(listField.getStringPropertyOr("action.swipe.backgroundColor", "#FF0000")));

            String actionText = listField.getProperty("action.swipe.text");

            TextView actionLabel = new TextView(getContext());
            actionLabel.setGravity(Gravity.CENTER);
            actionLabel.setText(actionText);
            actionLabel.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams actionLabelParams =
                    new LinearLayout.LayoutParams(actionWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            actionLabelParams.gravity = Gravity.CENTER;

            int actionLayoutVisibility = View.VISIBLE;
            // Without action text the row cannot swipe: the list's touch listener is removed and
            // the action view is hidden.
            if (StringUtils.isNullOrEmpty(actionText)) {
                listField.activeRow = null;
                listField.getAdapterView().setOnTouchListener(null);
                actionLayoutVisibility = View.GONE;
            }

            actionView.addView(actionLabel, actionLabelParams);

            actionView.setVisibility(actionLayoutVisibility);
            // Starts one full width to the right, outside the frame, until showActions slides it
            // to 0.
            actionView.setTranslationX(actionWidth);
            layoutParams.gravity = Gravity.RIGHT;
            border.addView(actionView, layoutParams);
            // Added after the action view so the row content draws on top of it.
            border.addView(row, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            addView(border, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Marks the layout built so the guard above skips it next time.
            setHasLayout(true);

            // One click listener per built row, bound to this row view, whose current value it
            // reads on click.
            actionView.setOnClickListener(new SwipeActionClickListener(this));
        }


        Sequence values = collectRowFields(state.data);

        // Child 0 is the border frame; the lookups below search inside it.
        ViewGroup itemView = (ViewGroup) getChildAt(0);

        View colorView = itemView.findViewById(ViewIds.colorView);
        colorView.setBackgroundColor(color);


        // Null or empty values clear a label's text. If a lookup throws, the remaining labels
        // keep their text.
        try {

            TextView title = ((TextView) itemView.findViewById(ViewIds.titleLabel));
            // Index 0 is the first non-color field's text, then 1 and 2 feed the right-hand
            // labels.
            if (!StringUtils.isNullOrEmpty((String) values.get(0)))
                title.setText((String) values.get(0));
            else
                title.setText("");

            TextView detail = ((TextView) itemView.findViewById(ViewIds.topRightDetailLabel));
            if (!StringUtils.isNullOrEmpty((String) values.get(1)))
                detail.setText((String) values.get(1));
            else
                detail.setText("");

            TextView subDetail = ((TextView) itemView.findViewById(ViewIds.topRightSubDetailLabel));
            if (!StringUtils.isNullOrEmpty((String) values.get(2)))
                subDetail.setText((String) values.get(2));
            else
                subDetail.setText("");


        } catch (Exception ignored) {
        }




        // Keeps the tallest row height seen; getHeight is 0 before this view has been laid out.
        listField.fixedHeight = Math.max(listField.fixedHeight, getHeight());
    }

    /**
     * Fills with topColor and draws a 2 px border in bottomColor with corners rounded by the given
     * radius in px.
     */
    protected Drawable createBackgroundDrawable(float radius, int topColor, int bottomColor) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(topColor);

        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(2, bottomColor);
        return gradientDrawable;
    }

    /**
     * Builds the label texts in the parent field's child order: each child's key is its codeField
     * property or else its id, and its text comes from toText on that key's value. The color
     * column is dropped, while the firstCodeValue column stays as an empty string and still takes
     * a slot. E.g. children name, color, amount, date give [name, amount, date]; with
     * firstCodeValue amount they give [name, "", date].
     */
    protected Sequence collectRowFields(Dictionary2 values) {
        Sequence fieldValues = new ArrayList();
        for (int i = 0; i < getParentField().getFields().count(); i++) {
            FormField child = (FormField) getParentField().getFields().get(i);
            String codeField = child.getProperty("codeField");
            if (codeField == null)
                codeField = child.getId();
            String textValue = child.toText(values.get(codeField));
            if (codeField.equals(listField.firstCodeValue))
                textValue = "";
            if (!codeField.equals("color"))
                fieldValues.add(textValue);
        }
        return fieldValues;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records this row before normal handling so a fling started here knows which row to open.
        listField.activeRow = this;
        return super.onTouchEvent(event);
    }

    @Override
    public void setRowValue(Object value) {
        setValue(value);
        RequestState state = (RequestState) value;
        Dictionary2 values = state.data;
        String rowColor = (String) values.get("color");
        // With no color key, the column named by firstCodeValue supplies the color.
        if (rowColor == null && listField.firstCodeValue != null) {
            rowColor = (String) values.get(listField.firstCodeValue);
        }
        // An empty or missing color falls back to white; others are parsed by ColorUtils.
        if (!StringUtils.isNullOrEmpty(rowColor))
            color = ColorUtils.parseColor(rowColor);
        else
            color = Color.WHITE;
    }
}
