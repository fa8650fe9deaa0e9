/*
 * Page transformer that leaves every page as the pager placed it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.support.v4.view.ViewPager;
import android.view.View;

class NoOpPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		
	}

}
