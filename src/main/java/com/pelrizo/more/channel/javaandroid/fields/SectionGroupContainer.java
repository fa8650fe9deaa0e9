/*
 * A vertical field group that, as root, builds sticky section navigation. Content goes into a
 * HeaderScrollView, and an overlay ScrollView on top holds one header view per qualifying section.
 * The steps run in order: onBeforeCreate makes the header lists, createBody builds the scroll
 * views, onInit moves the content into them, onSetupExtra sizes the overlay, and onLayoutDone
 * fills the lists and the overlay; detach drops the lists. Root or not, padding comes from
 * responsive margins.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nineoldandroids.view.ViewHelper;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class SectionGroupContainer extends VerticalFieldGroup {
	/**
	 * The overlay, placed above scrollView in the same FrameLayout; made only for the root.
	 */
	protected ScrollView headerScroll;
	/**
	 * Main content scroller; every scroll updates the overlay through HeaderScrollView.
	 */
	protected ScrollView scrollView;
	
	/**
	 * Vertical list of the header copies shown in the overlay.
	 */
	protected LinearLayout sectionLayout;
	protected ArrayList headerViews;
	protected ArrayList headerControls;
	
	/**
	 * Last overlay scroll target, kept by HeaderScrollView to skip repeated smooth scrolls.
	 */
	int lastScrollY;

	public void detach()
	{
		super.detach();

		headerControls = null;
		headerViews = null;
	}

	@Override public String getLabel()
	{
		return super.resolveKey("containersectiongroup");
	}	
	
	@Override protected Object createBody()
	{

		// Only the root gets these views; they stay null otherwise, so each use in this class is
		// guarded by isRoot.
		if (isRoot())
		{
			sectionLayout = new LinearLayout(getContext());
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			
			headerScroll = new ScrollView(getContext());
			headerScroll.setSmoothScrollingEnabled(true);
			headerScroll.addView(sectionLayout);

			scrollView = new HeaderScrollView(this, getContext());
			scrollView.setSmoothScrollingEnabled(true);
			
		};
		
		return super.createBody();
	}
	
	@Override protected void onSetupExtra()
	{
		if (isRoot())
			headerScroll.getLayoutParams().height = scrollView.getHeight() / 3;
	}

	
	
	@Override public void onInit()
	{
		super.onInit();
		if (isRoot()) {
			// Moves the content into a scroll view with the section headers laid over it
			View contentView = (View)context;
			// The content view held in context is detached first, because a view can have only one
			// parent, and is then re-added inside scrollView.
			getContainer().removeView(contentView);

			FrameLayout body = new FrameLayout(getContext());
			
			getContainer().addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			scrollView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			body.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Added after scrollView, so the overlay draws on top of the content.
			body.addView(headerScroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		};		
	}
	
	@Override public int getLabelStyle()
	{
		// Label style 5 for the root; onLayoutDone skips children with style 5.
		return (!isRoot()) ? super.getLabelStyle() : 5;
	}
	
	@Override protected int getHorizontalPadding()
	{
		Object margin = resolveResponsiveValue("hMargin");
		
		// Padding applies when "setPadding" resolves true, which is its default when an "hMargin"
		// value exists; hMargin 16 gives 16 and no hMargin gives 0.
		boolean usePadding = ValueUtils.toBoolean(resolveField("setPadding", margin != null));
		
		return usePadding ? ValueUtils.toInt(margin, 0) : 0;
	}
	
	@Override protected int getVerticalPadding()
	{
		Object margin = resolveResponsiveValue("vMargin");

		// Same rule, using "vMargin".
		boolean usePadding = ValueUtils.toBoolean(resolveField("setPadding", margin != null));

		return usePadding ? ValueUtils.toInt(margin, 0) : 0;		
	}	

	@Override public boolean isScrollable()
	{
		// The root is not scrollable itself; its content scrolls inside scrollView.
		return !isRoot();
	}

	@Override public void onBeforeCreate()
	{
		super.onBeforeCreate();
		
		// Made fresh before each build, so entries from an earlier build are not kept.
		headerControls = new ArrayList();
		headerViews = new ArrayList();
	}
	
	@Override public void onLayoutDone()
	{
		super.onLayoutDone();
		if (!isRoot())
			return;

		// Each color falls back to its own default when the "backgroundColor" style is unset.
		int stateColor = ColorUtils.parseColor("" + getStyleOr("backgroundColor", "#eeeeee"));
		int pressedColor = ColorUtils.parseColor("" + getStyleOr("backgroundColor", "#dfdfdf"));
		
		for (int c = 0; c < fields.count(); c++) {
			FieldControl control = (FieldControl)fields.get(c);
			
			// A child gets a header only if it is visible, always valid, not label style 5, not a
			// footer and not floating.
			if (!control.isVisible() || !control.isAlwaysValid() || (control.getLabelStyle() == 5) || ValueUtils.toBoolean(control.getRawProperty("footer")) || (control.getRawProperty("floating") != null))
				continue;

			if (control instanceof SearchableListField)
				((SearchableListField)control).heightFromView = false;
			
			View sectionView = null;
			
			// With a "headerControl" property, the named control's container is the header, tagged
			// for fading and starting transparent; otherwise the child, as a SectionField, builds
			// its own header layout.
			if (!StringUtils.isEmpty(control.getProperty("headerControl"))) {
				
				FieldControl headerControl = (FieldControl)getPage().findControl(control.getProperty("headerControl"));
				sectionView = headerControl.getContainer();
				sectionView.setTag("isHeaderControl");
				ViewHelper.setAlpha(sectionView, 0F);
			} else {
				sectionView = ((SectionField)control).createHeaderLayout();
			}
						
			// A null header skips the section, so neither list gains an entry.
			if (sectionView == null)
				continue;

			sectionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Hidden until HeaderScrollView sees that the section has scrolled under the overlay.
			sectionView.setVisibility(View.GONE);
			
			sectionView.setBackgroundDrawable(UiHelper.createStateDrawableAlt(new int[]{stateColor, stateColor}, new int[]{pressedColor, pressedColor}, 0, true, Color.parseColor("#aaaaaa"), getContext()));					
			// Clicking a header copy scrolls the content to its section.
			sectionView.setOnClickListener(new SectionClickListener(this, control, sectionView));
			
			// headerControls and headerViews stay index-aligned: entry i of both lists belongs to
			// the same section. Each entry is the first view in the field's container, the
			// header container of a section.
			headerControls.add(control instanceof SectionField ? ((SectionField)control).headerContainer : control.getContainer().getChildAt(0));

			headerViews.add(sectionView);
			sectionLayout.addView(sectionView);
		}
	}
}
