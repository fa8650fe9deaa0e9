/*
 * Accordion field that, when root, shows a vertical header layout above a scrolling body.
 * createBody makes headerLayout before the superclass builds the body, and onInit moves the body
 * into a ScrollView and stacks header and scroller in a new column; getContentLayout hands out the
 * header layout instead of the body.
 */
package com.brarolor.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrizo.more.channel.javaandroid.fields.AccordionField;

public class SwipeHeaderField extends AccordionField {
    protected LinearLayout headerLayout;

    @Override
    protected Object createBody() {
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        return super.createBody();
    }

    @Override
    public void onInit() {
        super.onInit();
        if (isRoot()) {
            // The body must leave its parent before the ScrollView can take it.
            getContainer().removeView((View) getBodyView());
            ScrollView contentSv = new ScrollView(getContext());
            contentSv.addView((View) getBodyView());

            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(headerLayout);
            content.addView(contentSv);

            getContainer().addView(content);
        }
    }

    @Override
    protected ViewGroup createScrollWrapper() {
        return new LinearLayout(getContext());
    }
    @Override
    public LinearLayout getContentLayout() {
        return headerLayout;
    }
}
