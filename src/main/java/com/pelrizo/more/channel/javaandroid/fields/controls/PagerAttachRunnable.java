/*
 * When run, links the FieldPager's page indicator to that pager, so the binding can be posted as a
 * task rather than done inline.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class PagerAttachRunnable implements Runnable {
	
	final FieldPager pager;
	
	PagerAttachRunnable(FieldPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void run() {
		pager.getPageIndicator().setViewPager(pager);
	}
	
}
