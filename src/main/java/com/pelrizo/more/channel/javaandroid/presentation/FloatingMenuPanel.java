/*
 * Side-menu screen that uses a plain FrameLayout as root. The menu container fills the frame,
 * starts GONE and fades in and out. A transparent dim view covers the lower half of the screen
 * plus 15dp, and tapping it closes the menu through MenuDismissListener. hideSideMenu only starts
 * the fade; MenuFadeOutListener sets both views GONE when the fade ends.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class FloatingMenuPanel extends SideMenuScreen implements GridPresentation {
    
    View dimView;
    
    @Override
    public String getLabel() {
        return "floatingmenu";   
    }
    
    @Override
    protected void buildLayout() {
    	super.buildLayout();
        sideMenuContainer.setVisibility(View.GONE);
        sideMenuContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.TRANSPARENT);    
        dimView.setVisibility(View.GONE);
        dimView.setOnClickListener(new MenuDismissListener(this));
                
        // Example: a 1920px tall screen at density 2 gives 960 + 30 = 990px, anchored to the
        // bottom edge.
        rootView.addView(dimView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(DeviceUtils.getScreenSizePx(getContext()).y*0.5)+UiHelper.dpToPxInt(15, getContext()), Gravity.BOTTOM));
    }
    
    @Override
    protected void createLayouts() {
        super.createLayouts();
        FrameLayout frameLayout = new FrameLayout(getContext());
        rootView = frameLayout;
    }
    
    @Override
    protected void showSideMenu() {
            sideMenuContainer.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            sideMenuContainer.startAnimation(fadeIn);
            // The menu is raised first and the dim view last, so the dim view ends up on top and
            // catches taps over the lower part of the screen.
            sideMenuContainer.bringToFront();
            dimView.setVisibility(View.VISIBLE);
            dimView.bringToFront();
    }

    @Override
    protected void hideSideMenu() {
        // Visibility is left alone here; the listener sets both views GONE only after the fade has
        // finished.
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOut.setAnimationListener(new MenuFadeOutListener(this));
        sideMenuContainer.startAnimation(fadeOut);
    }
}
