/*
 * Pager for SlideshowField that handles each page selection in three steps: it updates the arrows'
 * visibility, swaps the bottom button between next and close at the last page, and moves the page
 * indicator. It reads the owner's flags, buttons, controls and item count directly. It therefore
 * relies on the owner having run onBeforeCreate, createBody and onInit, and on setValue having set
 * the item count.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowControls;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowPager;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class SlideshowPagerView extends SlideshowPager {
	final SlideshowField owner;
	/**
	 * Holds the hasAction value that SlideshowField.createBody passes in, which is whether the
	 * field has an action, not the owner's circular setting.
	 */
	final boolean circular;

	SlideshowPagerView(SlideshowField owner, Context ctx, boolean circular) {
		super(ctx);
		this.owner= owner;
		this.circular= circular;
	}

	@Override
	protected void onPageSelectedHook(int ctv_position) {
		// Arrows show only in navigation mode without a bottom button. With 4 items, page 0 hides
		// the left arrow and page 3 hides the right one.
		if(this.owner.showNavigation && !this.owner.showActionInBottom) {
			SlideshowControls controls= this.owner.controls;
			View leftArrow= controls.findViewById(IdRes.leftArrow);
			View rightArrow= controls.findViewById(IdRes.rightArrow);
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);

			if(ctv_position == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			}

			if(ctv_position == (this.owner.getItemCount() - 1)) {
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}

		// Runs only for a non-circular slideshow that has an action. closeButton exists in that
		// case because createBody creates it whenever an action is set.
		if(this.circular && !this.owner.circular) {
			if(ctv_position == (this.owner.getItemCount() - 1)) {
				if(this.owner.nextButton != null) {
					this.owner.closeButton.setVisibility(View.GONE);
					this.owner.nextButton.setText(ResourceManager.resolveKey(this.owner.getStringPropertyOr(this.owner.getAction() + ".name", "Close")));
					// At the last page the bottom button takes the action's label and fires the
					// action. Leaving that page restores the next label and nextListener in the
					// branch below.
					this.owner.nextButton.setOnClickListener(new NextCloseClickListener(this));
				} else {
					this.owner.closeButton.setVisibility(View.VISIBLE);
				}
			} else  {
				this.owner.closeButton.setVisibility(View.GONE);
				if(this.owner.nextButton != null) {
					this.owner.nextButton.setText(ResourceManager.resolveKey("mbpm-next"));		
					this.owner.nextButton.setOnClickListener(this.owner.nextListener);
				}
			}
		}

		owner.controls.setItemIndicator(ctv_position);
	}
}
