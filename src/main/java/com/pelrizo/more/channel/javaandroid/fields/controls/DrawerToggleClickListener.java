/*
 * Click listener that toggles its drawer when the drawer is not locked. The toggle is animated or
 * immediate depending on the drawer's animateOnClick flag.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class DrawerToggleClickListener implements View.OnClickListener {

	final SlidingDrawer drawer;
	
	
	 DrawerToggleClickListener(SlidingDrawer drawer){
		this.drawer = drawer;
	}
	 
	@Override
	public void onClick(View v) {
		if (!drawer.locked) {
            if (drawer.animateOnClick)
            	drawer.animateToggle();
            else
            	drawer.toggle();
        }
	}

}
