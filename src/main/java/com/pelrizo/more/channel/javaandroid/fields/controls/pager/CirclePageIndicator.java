package com.pelrizo.more.channel.javaandroid.fields.controls.pager;

import android.content.Context;

import com.pelrizo.more.channel.javaandroid.fields.controls.PageIndicator;

/**
 * The circle page indicator under the name the paged fields use (PagedContainer, ListPagerField).
 */
public class CirclePageIndicator extends PageIndicator {

	public CirclePageIndicator(Context context) {
		super(context);
	}
}
