/*
 * Turns a root vertical field group into an accordion: after layout, each visible SectionField
 * with a header becomes a clickable header over a scroll-wrapped body, and other visible fields
 * are added in field order. addSection records each wrapper in sections, which
 * AccordionClickListener reads to hide all but the clicked one. Nested accordions keep the
 * inherited label style and stay scrollable.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressWarnings("unchecked")
public class AccordionField extends VerticalFieldGroup {

    /**
     * Scroll wrappers created by addSection, in order. Null until onLayoutDone runs on a root
     * accordion, and addSection needs it set.
     */
    protected Sequence sections;

    @Override
    public String getLabel() {
        return super.resolveKey("containeraccordion");
    }

    @Override
    public int getLabelStyle() {
        // Root accordions use label style 5; nested ones keep the inherited style.
        return !isRoot() ? super.getLabelStyle() : 5;
    }

    /**
     * Subclasses may return another container; each section body is added to it filling both
     * dimensions.
     */
    protected ViewGroup createScrollWrapper() {
        return new ScrollView(getContext());
    }

    protected LinearLayout getContentLayout() {
        return (LinearLayout)getBodyView();
    }

    @Override
    public void onLayoutDone() {
        super.onLayoutDone();
        if (isRoot()) {
            // Fresh list on each layout pass, so the first section added below is the one left
            // expanded.
            sections = new ArrayList();
            LinearLayout currentLayout = getContentLayout();
            LinearLayout rootLayout = (LinearLayout)getBodyView();
            rootLayout.removeAllViews();
            // Changing the params object alone does not trigger a relayout, so
            // it is set again on the next line.
            rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLayout.setLayoutParams(rootLayout.getLayoutParams());
            for (int ndx = 0; ndx < fields.count(); ndx++) {
                FieldControl sub = (FieldControl)fields.get(ndx);
                if (sub.isVisible()) {
                    // A section whose createHeaderLayout returns null is skipped, and its body is
                    // not added.
                    if (sub instanceof SectionField) {
                        ViewGroup header = ((SectionField)sub).createHeaderLayout();
                        if (header != null) {
                            View body = (View)sub.getBodyView();
                            // A view may have only one parent, so the body is detached from its
                            // old place before it is wrapped.
                            if (body.getParent() != null)
                                ((ViewGroup)body.getParent()).removeView(body);
                            addSection(rootLayout, header, body);
                        }
                        // Fields after a section go into the root layout, which by default is the
                        // same body view that getContentLayout returns.
                        currentLayout = rootLayout;
                    }
                    else {
                        currentLayout.addView(sub.getContainer());
                    }
                }
            }
        }
    }

    public void addSection(LinearLayout layout, ViewGroup header, View body) {
        ViewGroup scroll = createScrollWrapper();
        scroll.addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        header.setOnClickListener(new AccordionClickListener(this, scroll));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UiHelper.dpToPxInt(5, getContext());
        layout.addView(header, params);
        // Zero height with weight 1 lets the visible section bodies share the space left under the
        // headers.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // only the first section starts expanded
        if (sections.count() > 0)
            scroll.setVisibility(View.GONE);
        sections.add(scroll);
    }

    @Override
    public boolean isScrollable() {
        return !isRoot();
    }
}
