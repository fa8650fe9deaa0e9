/*
 * Tab field that, when the useCustomTabs property is true, replaces the standard tab container and
 * indicators with its own. It builds a container with custom arguments and gives the tab strip a
 * background color, no dividers and no scroll bars, hiding the strip when there is only one tab.
 * Each tab indicator has an optional icon, an upper-case label and a thin bottom line. Each bottom
 * line is kept in tabIndicatorViews by label, so updateTabIndicators can clear every line and
 * light the selected tab's line in white. With the property false, every method defers to
 * TabsField.
 */
package com.brarolor.grid;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarolor.resources.ColorResources;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fields.TabsField;
import com.pelrizo.more.channel.javaandroid.fields.controls.TabbedContainer;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.Enumeration;

/**
 * Extension of <code>TabsField</code>.<br/>
 * 
 * <p>
 * The behavior of this class depends on the runtime property <code>useCustomTabs</code>.<br/>
 * If <code>useCustomTabs</code> is set to <code>true</code> a new {@link TabbedContainer} object is
 * created with the arguments specified to optimize the display of the tab widget.
 * </p>
 *
 * <b>Rule:runtimeProperty</b><br/>
 * If rule runtimeProperty <code>useCustomTabs</code> is <code>true</code> then
 * a {@link TabbedContainer} object will be created and initialized with custom properties
 * in order to optimize the display of the tabbed container.<br/><br/>
 * 
 * Alias: <code>useCustomTabs</code><br/>
 * Type: <code>Boolean</code><br/>
 * Default Value: <code>false</code>
 * 
 **/
public class CustomTabHost extends TabsField {

    /**
     * Read once in onBeforeCreate; it stays false unless the property resolves to true.
     */
    private boolean useCustomTabs;
    /**
     * Bottom-line view per tab label, filled by setTabIndicator and read by updateTabIndicators; a
     * repeated label replaces the earlier entry.
     */
    private com.pelrizo.java.util.Dictionary2 tabIndicatorViews = new Hashtable();

    @Override
    protected Object createBody() {
        TabbedContainer container = (TabbedContainer)super.createBody();
        
        // super.createBody still runs, but with custom tabs its container is discarded for one
        // built with the extra arguments shown.
        if (this.useCustomTabs) {
            container = new TabbedContainer(this.getContext(), true, 40, this.isRoot(), true);
        }
        
        return container;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        this.useCustomTabs = ValueUtils.toBoolean(this.resolveField("useCustomTabs", false));
    }
    
    @Override
    public void onInit(){
    	super.onInit();
    	if(this.useCustomTabs)
    	{
    		TabbedContainer container = (TabbedContainer)this.getBodyView();
    		
    		ViewGroup tabWidgetLayout = container.getTabWidgetLayout();
    		// The strip's background comes from a string resource that is parsed as a color.
    		tabWidgetLayout.setBackgroundColor(ColorUtils.parseColor(this.context2.getResources().getString(ColorResources.splash_screen_background_start)));
    		tabWidgetLayout.setVerticalScrollBarEnabled(false);
    		tabWidgetLayout.setHorizontalScrollBarEnabled(false);
    		
    		container.getTabWidget().setDividerDrawable(null);
    		
    		/* Hide the tab widget layout if there's only one tab. */
            if (container.getTabWidget().getTabCount() == 1) {
                // For one tab, clear the top margin of the container child at index 2. Then hide
                // the tab widget and collapse the strip to zero height, so no empty bar remains.
                if (container.getChildCount() >= 2) {
                    View firstChild = container.getChildAt(2);
                    if (firstChild != null) {
                        ((FrameLayout.LayoutParams)firstChild.getLayoutParams()).topMargin = 0;
                    }
                }
                container.getTabWidget().setVisibility(View.GONE);
                tabWidgetLayout.getLayoutParams().height = 0;
            }
    	}
    }

    @Override
    protected void setTabIndicator(TabHost.TabSpec tab, String label, Drawable icon) {
        if (!this.useCustomTabs) {
            super.setTabIndicator(tab, label, icon);
            return;
        }
        
        // Indicator layout: a vertical column with 10dp side padding, holding a centered
        // icon/label row with a 3dp line under it.
        final int hpadding = UiHelper.dpToPxInt(10, this.getContext());
        
        LinearLayout tabLayout = new LinearLayout(this.getContext());
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setGravity(Gravity.CENTER);
        tabLayout.setPadding(hpadding, 0, hpadding, 0);
        
        LinearLayout wrapperLayout = new LinearLayout(this.getContext());
        wrapperLayout.setGravity(Gravity.CENTER);
        // Zero height with weight 1 lets the icon/label row take all the height left above the
        // bottom line.
        tabLayout.addView(wrapperLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,1));
        
        View bottomLine = new View(this.getContext());
        bottomLine.setBackgroundColor(Color.TRANSPARENT);
        // No tabs added yet means this is the first indicator, so its line starts white, the same
        // highlight that updateTabIndicators gives the selected tab.
        if(((TabbedContainer)this.context).getTabWidget().getTabCount() == 0) 
        {
        	bottomLine.setBackgroundColor(Color.WHITE);
        }
        tabLayout.addView(bottomLine,LinearLayout.LayoutParams.MATCH_PARENT,UiHelper.dpToPxInt(3, this.getContext()));

        if (icon != null) {
            // Icons are a 26dp square, with a 4dp right gap only when a label follows.
            final int size = UiHelper.dpToPxInt(26, this.getContext());
            
            ImageView iconView = new ImageView(this.getContext());
            iconView.setImageDrawable(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            wrapperLayout.addView(iconView,size,size);
            if (!StringUtils.isEmpty(label)) {
                iconView.setPadding(0, 0, UiHelper.dpToPxInt(4, this.getContext()), 0);
            }
        }
        
        if (!StringUtils.isEmpty(label)) {
            final TextView textView = new TextView(this.getContext());
            textView.setText(label);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setAllCaps(true);
            wrapperLayout.addView(textView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        
        // Only the bottom line is stored, since it is what changes when the selection moves.
        this.tabIndicatorViews.put(label, bottomLine);
        
        tab.setIndicator(tabLayout);
    }
    
    @Override
    protected void updateTabIndicators(String selectedTab, TabbedContainer tabContainer) {
        // Every stored line goes transparent, then the one stored under selectedTab turns white,
        // so only that tab's line is lit.
        super.updateTabIndicators(selectedTab, tabContainer);
        if (!this.useCustomTabs) {
            return;
        }
        
        Enumeration keys = this.tabIndicatorViews.keys();
        while (keys.hasMoreElements()) {
            Object current = keys.nextElement();
            ((View)this.tabIndicatorViews.get(current)).setBackgroundColor(Color.TRANSPARENT);
        }
        ((View)this.tabIndicatorViews.get(selectedTab)).setBackgroundColor(Color.WHITE);
    }
    
}
