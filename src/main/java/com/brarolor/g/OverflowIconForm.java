/*
 * Presenter that restyles the main screen. It pads the root and side-menu layouts, supplies
 * AccountSettingsForm as the settings form, and sets the home indicator to a back arrow or a menu
 * icon. Each navigation icon update also registers an OverflowIconListener on the window's decor
 * view. That listener swaps the action bar overflow icon once a layout pass shows the button.
 */
package com.brarolor.g;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brarolor.resources.DrawableResources;
import com.brarolor.resources.StringResources;
import com.pelrizo.more.channel.javaandroid.presentation.BasePresenter;
import com.pelrizo.more.channel.javaandroid.presentation.SettingsForm;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class OverflowIconForm
    extends BasePresenter
{

    // swaps the action bar overflow icon once the decor view has been laid out
    private void addOverflowIconListener()
    {
        // The overflow button is found by text, so the listener gets the localized overflow
        // description; getContext must return an Activity for the window cast to work.
        String overflowDescription = getContext().getResources().getString(StringResources.abc_action_menu_overflow_description);
        ViewGroup decorView = (ViewGroup)((Activity)getContext()).getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new OverflowIconListener(this, decorView, overflowDescription));
    }

    void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Before Jelly Bean only removeGlobalOnLayoutListener exists; later versions use the
        // renamed removeOnGlobalLayoutListener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        else
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public String getLabel()
    {
        return "brarolor";
    }

    @Override
    protected void createLayouts()
    {
        super.createLayouts();
        rootLayout.setPadding(0, UiHelper.dpToPxInt(20f, getContext()), 0, 0);
        sideMenuContainer.setPadding(UiHelper.dpToPxInt(10f, getContext()), 0, UiHelper.dpToPxInt(10f, getContext()), 0);
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        // actionBar may be null at this point, so the menu indicator is set only when it exists.
        if(actionBar != null)
            actionBar.setHomeAsUpIndicator(DrawableResources.icon_navigation_menu);
    }

    @Override
    protected SettingsForm createSettingsForm()
    {
        return new AccountSettingsForm(getContext(), this, menuController.getSettingsItems());
    }

    @Override
    protected void updateNavigationIcon()
    {
        super.updateNavigationIcon();
        // A back arrow is used when home-as-up is enabled, and the menu icon otherwise.
        if(isHomeUpEnabled())
            actionBar.setHomeAsUpIndicator(DrawableResources.ic_arrow_back_white);
        else
            actionBar.setHomeAsUpIndicator(DrawableResources.icon_navigation_menu);
        addOverflowIconListener();
    }

}
