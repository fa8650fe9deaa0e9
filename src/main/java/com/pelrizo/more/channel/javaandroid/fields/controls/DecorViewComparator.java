/*
 * Orders pager children so that non-decor views come before decor views, and within each group by
 * ascending position.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

import java.util.Comparator;

class DecorViewComparator implements Comparator<View> {
	
	/**
	 * Used for sorting the decor views
	 */
    @Override
    public int compare(View lhs, View rhs) {
        
    	// Every compared child must carry PagerLayoutParams, or the cast throws.
    	final PagerLayoutParams llp = (PagerLayoutParams) lhs.getLayoutParams();
        final PagerLayoutParams rlp = (PagerLayoutParams) rhs.getLayoutParams();
        
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
		
        // For example, positions 3 and 1 give 2, so the view at position 1 sorts first.
        return llp.position - rlp.position;
    }
    
}
