/*
 * Shows the visible child fields of a section as swipeable pages. createBody builds a vertical
 * layout with an InterceptAwarePager, styled by ScalePageTransformer, above a CirclePageIndicator.
 * attachPage adds the container of each visible child to pages. onInit gives the pager a
 * PageAdapter that reads that list by position and binds the indicator to the pager.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.pager.CirclePageIndicator;

public class PagedContainer extends SectionField {

	@Override public String getLabel()
	{
		return super.resolveKey("containerpage");
	}

	/**
	 * Container views of the visible pages in attach order; PageAdapter reads it by position.
	 */
	protected Sequence pages = new ArrayList();

    protected ViewPager pager;
	protected CirclePageIndicator pageIndicator;

	@Override protected Object createBody()
	{
        LinearLayout layout = new LinearLayout(getContext());

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setWeightSum(1);

        pager = new InterceptAwarePager(this, getContext());
        pager.requestDisallowInterceptTouchEvent(true);
        pager.setPageTransformer(false, new ScalePageTransformer(this));
		pageIndicator = new CirclePageIndicator(getContext());

        LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 within a weight sum of 1 gives the pager the height the indicator leaves.
        layout1.weight = 1;

		layout.addView(pager, layout1);
		layout.addView(pageIndicator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return layout;
	}

    public void onInit()
    {
        super.onInit();
        // pager and pageIndicator come from createBody, so the body must be built before onInit.
        pager.setAdapter(new PageAdapter(this));
        pageIndicator.setViewPager(pager);
    }

    public void attachPage(FieldControl field) {
        super.attachPage(field);

        // Hidden fields are still attached by the base class but get no page.
        if (!field.isVisible())
            return;

		ViewGroup container = field.getContainer();
		if ((field instanceof SectionField) && !(field instanceof ButtonContainerMap))
			container = field.getContainer();

        pages.add(container);
    }

}
