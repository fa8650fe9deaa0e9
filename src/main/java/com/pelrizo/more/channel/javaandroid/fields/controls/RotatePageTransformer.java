/*
 * Animates pager pages with a flip about the vertical axis in place of a slide: each page is held
 * at the center, rotated by how far it is from the current position, and faded so that only pages
 * within half a page of center are visible.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotatePageTransformer implements ViewPager.PageTransformer {

	final FieldPager owner;
	
	public RotatePageTransformer(FieldPager pager) {
		this.owner = pager;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 1) { // [-1,1]
			
			// Rotation grows from 0 to 180 degrees as a page leaves to the left and falls from 180
			// to 0 as one arrives from the right: position -0.25 gives 45 degrees, and 0.25 gives
			// 135.
			float abspos = Math.abs(position); 
			if (position > 0) {
				abspos = 1 - abspos;
			}
			
			view.setRotationY(180 * abspos);
			// Cancels the pager's horizontal offset, so pages rotate on the spot.
			view.setTranslationX(pageWidth * -1 * position);

			// Alpha is 1 minus the distance within half a page of center and 0 beyond it; position
			// 0.25 gives 0.75.
			if (position > 0) {
				if (position <= 0.5) {
					view.setAlpha(1 - position);
				} else {
					view.setAlpha(0);
				}
			} else {
				if (position >= -0.5) {
					view.setAlpha(1 - abspos);
				} else {
					view.setAlpha(0);
				}
			}

		} else { // (1,+Infinity]
			view.setAlpha(0);
		}
	}

}
