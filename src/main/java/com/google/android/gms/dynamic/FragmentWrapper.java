/*
 * Exposes a support-library Fragment through the FragmentWrapperStub interface and forwards every
 * call to the one wrapped fragment. Platform objects cross the boundary as IObjectWrapper. Views
 * are unwrapped with ObjectWrapper.unwrap before use, and the activity, resources and view are
 * returned through ObjectWrapper.wrap. The parent and target fragments come back as new
 * FragmentWrapper instances built by wrap, so callers can walk the fragment tree through the same
 * interface.
 */
package com.google.android.gms.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public final class FragmentWrapper extends FragmentWrapperStub {
    private Fragment fragment;

    /**
     * Private so that instances come only from wrap, which screens out a null fragment.
     */
    private FragmentWrapper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null instead of a wrapper for a null fragment, which is how getParentFragment and
     * getTargetFragment report that no such fragment exists.
     */
    public static FragmentWrapper wrap(Fragment fragment) {
        return fragment != null ? new FragmentWrapper(fragment) : null;
    }

    @Override
    public void registerForContextMenu(IObjectWrapper objectWrapper) {
        // The wrapped object must be a View; any other type fails this cast with
        // ClassCastException.
        this.fragment.registerForContextMenu((View) ObjectWrapper.unwrap(objectWrapper));
    }

    @Override
    public void unregisterForContextMenu(IObjectWrapper objectWrapper) {
        // Follows the same unwrap-and-cast rule as registerForContextMenu.
        this.fragment.unregisterForContextMenu((View) ObjectWrapper.unwrap(objectWrapper));
    }

    @Override
    public Bundle getArguments() {
        return this.fragment.getArguments();
    }

    @Override
    public int getId() {
        return this.fragment.getId();
    }

    @Override
    public boolean getRetainInstance() {
        return this.fragment.getRetainInstance();
    }

    @Override
    public String getTag() {
        return this.fragment.getTag();
    }

    @Override
    public int getTargetRequestCode() {
        return this.fragment.getTargetRequestCode();
    }

    @Override
    public boolean getUserVisibleHint() {
        return this.fragment.getUserVisibleHint();
    }

    @Override
    public boolean isAdded() {
        return this.fragment.isAdded();
    }

    @Override
    public boolean isDetached() {
        return this.fragment.isDetached();
    }

    @Override
    public boolean isHidden() {
        return this.fragment.isHidden();
    }

    @Override
    public boolean isInLayout() {
        return this.fragment.isInLayout();
    }

    @Override
    public boolean isRemoving() {
        return this.fragment.isRemoving();
    }

    @Override
    public boolean isResumed() {
        return this.fragment.isResumed();
    }

    @Override
    public boolean isVisible() {
        return this.fragment.isVisible();
    }

    @Override
    public IObjectWrapper getActivity() {
        return ObjectWrapper.wrap(this.fragment.getActivity());
    }

    @Override
    public IFragmentWrapper getParentFragment() {
        return wrap(this.fragment.getParentFragment());
    }

    @Override
    public IObjectWrapper getResources() {
        return ObjectWrapper.wrap(this.fragment.getResources());
    }

    @Override
    public IFragmentWrapper getTargetFragment() {
        return wrap(this.fragment.getTargetFragment());
    }

    @Override
    public IObjectWrapper getView() {
        return ObjectWrapper.wrap(this.fragment.getView());
    }

    @Override
    public void setHasOptionsMenu(boolean z) {
        this.fragment.setHasOptionsMenu(z);
    }

    @Override
    public void setMenuVisibility(boolean z) {
        this.fragment.setMenuVisibility(z);
    }

    @Override
    public void setRetainInstance(boolean z) {
        this.fragment.setRetainInstance(z);
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        this.fragment.setUserVisibleHint(z);
    }

    @Override
    public void startActivity(Intent intent) {
        this.fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        // The request code reaches the fragment unchanged.
        this.fragment.startActivityForResult(intent, i);
    }
}
