/*
 * A content scroll view for the root SectionGroupContainer that, on every scroll, shows each
 * section's header copy once that section's header has passed under the overlay and hides it
 * otherwise, fading tagged header controls in with the scroll distance. It then scrolls the
 * overlay to its bottom. It reads the owner's headerViews and headerControls, which must be
 * index-aligned and equal in length, plus sectionLayout, headerScroll, fields and lastScrollY.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.nineoldandroids.view.ViewHelper;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class HeaderScrollView extends ScrollView
	{
		HeaderScrollView(SectionGroupContainer sectionGroup, Context context)
		{
			super(context);
			owner = sectionGroup;
		}

		// Shows the header of each section that has scrolled under the header area
		protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
		{
			super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
			for (int i = 0; i < owner.headerControls.count(); i++)
			{
				View view = (View)owner.headerViews.get(i);
				
				View control = (View)owner.headerControls.get(i);
				
				// Top of the parent of the tracked header view, in content coordinates.
				int let = ((View)control.getParent()).getTop(); 
				int scrollDiff = getScrollY();
				boolean strayClass = "isHeaderControl".equals(view.getTag());
				
				int multi = 0;
				
				// When scrolling up, the overlay height is reduced by the view's height: with the
				// section at 500, sectionLayout 200, overlay 300 and view 50, the copy shows past
				// scrollY 300 going down but only past 350 going up.
				if (scrollY < oldScrollY)
				{
					multi =  view.getHeight();
				}
				
				if ((let - Math.min(owner.sectionLayout.getHeight() - multi, owner.headerScroll.getHeight()) - getScrollY()) < 0)
				{
					view.setVisibility(View.VISIBLE);
	
					if (strayClass) {
						FieldControl control1 = (FieldControl)owner.fields.get(0);							
						int denom = control1.getContainer().getHeight();
						
						// Alpha is the scroll distance over the first field's height, at least 120
						// px; a 100 px field at scrollY 60 gives 0.5.
						if (denom < 120)
							denom = 120;
						
						ViewHelper.setAlpha(view, (float)scrollDiff / (float)denom);
					}
	
				}
				else
				{
					view.setVisibility(View.GONE);
				}
			}
			
			// Targets the overlay's bottom: sectionLayout 500 and overlay 300 give 201;
			// lastScrollY avoids repeating a smooth scroll to the same spot.
			int nextPosY = Math.max(owner.sectionLayout.getHeight() - owner.headerScroll.getHeight() + 1, 0);
			
			if (owner.lastScrollY != nextPosY)
			{
				owner.headerScroll.smoothScrollTo(0, nextPosY);
				owner.lastScrollY = nextPosY;
			}
		}

		final SectionGroupContainer owner;
	}
