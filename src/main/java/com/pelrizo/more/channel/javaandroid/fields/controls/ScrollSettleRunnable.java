/*
 * When run, sets the pager's scroll state to 0 and then calls populate to rebuild its pages.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class ScrollSettleRunnable implements Runnable {
	
	final CtrlPager pager;
	
	ScrollSettleRunnable(CtrlPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void run() {
		pager.setScrollState(0);
		pager.populate();
	}
	
}
