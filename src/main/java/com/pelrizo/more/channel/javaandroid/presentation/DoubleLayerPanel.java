/*
 * Hosts a side-menu screen inside a DrawerLayout. createLayouts replaces rootView with a
 * DrawerLayout that draws a shadow on the drawerGravity edge. buildLayout adds a full-size content
 * frame and re-adds the side menu container as a 300dp drawer on that edge. Showing, hiding and
 * checking the menu all cast rootView back to DrawerLayout, so they rely on createLayouts having
 * set it. bindField flattens the action bar elevation for tabbed fields or when the shadow setting
 * is off, and keeps the first nonzero elevation so it can be restored later.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.TabsField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TabbedContainer;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class DoubleLayerPanel extends SideMenuScreen implements ListPresentation {

    protected FrameLayout drawerContent;
    /**
     * Elevation captured before the action bar was flattened; 0 means nothing has been captured
     * yet, and then nothing is restored.
     */
    protected float savedElevation;
    /**
     * Edge the drawer slides from; it is used for the shadow, the lock check, opening, closing and
     * the visibility test.
     */
    protected int drawerGravity = Gravity.START;

    @Override
    public String getLabel() {
        return "doublelayer"; 
    }
    
    @Override
    protected void buildLayout() {
    	super.buildLayout();
    	drawerContent = new FrameLayout(getContext());
		DrawerLayout.LayoutParams layoutParams1 = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
		layoutParams1.gravity = Gravity.NO_GRAVITY;
		// DrawerLayout treats its first child as the main content, so this frame has to go in
		// before the drawer.
		rootView.addView(drawerContent, layoutParams1);

		DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(UiHelper.dpToPxInt(300, getContext()), DrawerLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = drawerGravity;

		// Removing first lets the container be added again after the content frame, with drawer
		// params that carry the gravity DrawerLayout uses to identify a drawer; adding a view that
		// still has a parent would throw.
		rootView.removeView(sideMenuContainer);
		rootView.addView(sideMenuContainer, layoutParams);
    }
    
    @Override
    protected void createLayouts() {
        super.createLayouts();
    	DrawerLayout drawerLayout = new DrawerLayout(getContext());
		drawerLayout.setDrawerShadow(DrawableIds.drawer_shadow, drawerGravity);

		rootView = drawerLayout;
    }
    
    public void addToContent(View view, FrameLayout.LayoutParams layoutParams) {
    	drawerContent.addView(view, layoutParams);
	}
	    
    @Override
    protected void showSideMenu() {
		DrawerLayout drawerLayout = (DrawerLayout)rootView;
		// A drawer locked closed is left shut and its container keeps its current visibility.
		if(drawerLayout.getDrawerLockMode(drawerGravity) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    sideMenuContainer.setVisibility(View.VISIBLE);
                    drawerLayout.openDrawer(drawerGravity);
		}
    }

    @Override
    protected void hideSideMenu() {
    	DrawerLayout drawerLayout = (DrawerLayout)rootView;
    	drawerLayout.closeDrawer(drawerGravity);
    }
  
    @Override
    protected boolean isSideMenuVisible() {
		DrawerLayout drawerLayout = (DrawerLayout)rootView;
		return drawerLayout.isDrawerVisible(drawerGravity);
    }
        
    @Override
    public void bindField(FormField field) {
        super.bindField(field);
        if(actionBar != null) {
            // tabbed content and a disabled shadow setting hide the action bar's elevation
            if((field instanceof TabbedContainer || field instanceof TabsField) || !ValueUtils.toBoolean(getKernelChannel().getObject("navigationBar.showShadow"), true)) {
                // The elevation is captured only once, so a second flattening bind cannot
                // overwrite it with 0. Example: elevation 8 is saved and set to 0; another tabbed
                // bind keeps 8; a plain bind restores 8.
                if(savedElevation <= 0) {
                    savedElevation = actionBar.getElevation();
                }
                actionBar.setElevation(0);
            }
            else if(savedElevation > 0) {                
                actionBar.setElevation(savedElevation);
            }
        }
    }
    
    @Override
	public void show() {
		super.show();
		// The drawer is closed after every show, so the screen always appears with its menu shut.
		hideSideMenu();
	}
}
