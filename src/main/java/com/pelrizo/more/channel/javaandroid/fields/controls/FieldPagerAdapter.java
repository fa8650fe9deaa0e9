/*
 * Supplies the pages of a FieldPager, one FieldGridLayout for each entry in the pager's pages
 * sequence. Each page is wrapped in a ScrollView, except when there is exactly one page and the
 * fields model's parent is a TabbedContainer. instantiateItem, destroyItem and isViewFromObject
 * all test that same condition, so the view added, the view removed and the view matched agree.
 * The key object handed to the pager is always the grid layout, never its wrapper.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TabbedContainer;
import com.pelrizo.more.util.java.ValueUtils;

public class FieldPagerAdapter extends PagerAdapter {
	
	final FieldPager pager;
	
	protected FieldPagerAdapter(FieldPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		if(getCount() == 1 && pager.fieldsModel.getParentField() instanceof TabbedContainer)
			container.removeView((View) object);
		else container.removeView((View) ((View) object).getParent()); // the page is wrapped in a ScrollView, so the wrapper is removed.
		
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
		
		super.finishUpdate(container);
		
	}
	
	@Override
    public int getCount() {
        return pager.pages.count();
    }
	
	@Override
	public int getItemPosition(Object object) {
		
		FieldGridLayout gl = (FieldGridLayout) object;
		
		// layoutIndex is zero-based. With 3 pages, index 2 is kept and index 3 returns
		// POSITION_NONE, so the pager drops that view.
		if(ValueUtils.toInt(gl.layoutIndex) + 1 > pager.pages.count())
			return POSITION_NONE; // view no longer exists
		
		// A surviving page recomputes its field layout against the pager's current size before the
		// default position from the superclass is returned.
		gl.computeFieldLayout(new Rect(0, 0, pager.getWidth(), pager.getHeight()));
		
		return super.getItemPosition(object);
		
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
		
        // Page 0 takes the fields model's name. Other pages take the name of the first
        // always-valid field, in the dictionary's value order, and otherwise the name of the field
        // at grid cell (0, 0).
        if(position != 0) {
			
			Sequence fields = new ArrayList(((Dictionary2) ((Dictionary2) pager.pages.get(position)).get("fieldByPosition")).value());
			
			for(int i = 0;i < fields.count(); i++) {
				
				FieldControl field = (FieldControl) fields.get(i);
				
				if(field.isAlwaysValid())
					return field.getName();
					
			}
			
			// This relies on the page having a field at cell (0, 0) whenever none of its fields is
			// always valid.
			return ((FieldControl) ((Dictionary2) ((Dictionary2) pager.pages.get(position)).get("fieldByPosition")).get(new Point(0, 0))).getName();
			
		}
        else return pager.fieldsModel.getName();
		
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		
		FieldGridLayout childView = new FieldGridLayout(pager, pager.getContext(), position);
		
		if(getCount() == 1 && pager.fieldsModel.getParentField() instanceof TabbedContainer)
			container.addView(childView, -1, null);
		else {
			
			ScrollView sv = new ScrollView(pager.getContext());
			
			// fillViewport stretches a short page to the full height, while the WRAP_CONTENT
			// height lets a long page scroll.
			sv.setFillViewport(true);
			
			sv.setPadding(0, 0, 0, 0);
			sv.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			container.addView(sv, -1, null);
			
		}
		
		// The grid, not the ScrollView, is returned, which is why destroyItem and isViewFromObject
		// work through the parent in the wrapped case.
		return childView;
		
		
    }
	
	@Override
    public boolean isViewFromObject(View view, Object o) {
		
		// This is the same single-tab condition as in instantiateItem: an unwrapped page matches
		// directly, and a wrapped one matches through its ScrollView parent.
		if(getCount() == 1 && pager.fieldsModel.getParentField() instanceof TabbedContainer)
			return view.equals((View) o);
		
		return view.equals(((View) o).getParent());
		
	}
	
}
