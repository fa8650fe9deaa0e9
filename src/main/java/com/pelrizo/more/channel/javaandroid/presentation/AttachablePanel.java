package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.more.channel.field.FormField;

public class AttachablePanel extends BlankPresenter implements ChildPresentation {
    
    @Override
    protected void setContentView(View view) {
    }
    
    /**
     * Fills the field's getBodyView() view with this panel's root; a non-ViewGroup context makes
     * the cast throw.
     */
    public void attachTo(FormField field) {
        ((ViewGroup)field.getBodyView()).addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
