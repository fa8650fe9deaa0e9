/*
 * Treats an adapter change and an invalidation alike: both ask CtrlPager to recheck its pages
 * through dataSetChanged.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.database.DataSetObserver;

class PagerDataSetObserver extends DataSetObserver {
	
	final CtrlPager pager;
	
	PagerDataSetObserver(CtrlPager pager) {
		this.pager = pager;
	}
	
    @Override
    public void onChanged() {
    	pager.dataSetChanged();
    }
    @Override
    public void onInvalidated() {
    	pager.dataSetChanged();
    }
    
}
