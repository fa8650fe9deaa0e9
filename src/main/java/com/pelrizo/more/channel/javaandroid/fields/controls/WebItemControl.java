/*
 * Web slide for a SlideshowField that renders HTML or loads a URL, keeps the item and action it
 * stands for, and reports its item to the container field in onClick. Call setContainerField
 * first, because onClick uses the field without a check.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.SlideshowField;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class WebItemControl extends WebView implements ItemControl {

	/**
	 * Charset name passed to loadDataWithBaseURL. setEncoding changes it for later setData calls.
	 */
	private String encoding = "UTF-8";
	private Object mAction;
	private Object mItem;
	private SlideshowField containerField;
	
	public WebItemControl(Context context) {
		super(context);
	}

	@Override
	public Object getAction() {
		return mAction;
	}

	@Override
	public SlideshowField getContainerField() {
		return containerField;
	}

	@Override
	public Object getItem() {
		return mItem;
	}

	@Override
	public void onClick(View view) {
		containerField.setSelectedItem(mItem);
	}

	@Override
	public void setAction(Object action) {
		mAction = action;
	}

	@Override
	public void setContainerField(SlideshowField field) {
		containerField = field;
	}

	@Override
	public void setData(Object data) {
		if (data == null) return;
		String html = "";
		if (data instanceof byte[]) {
			html = new String((byte[])data);
		} else if (data instanceof String) {
			// A string is treated as a resource key, resolved, and loaded as a URL, skipping the
			// HTML path.
			loadUrl(ResourceManager.resolveKey((String) data));
			return;
		} else if (data instanceof Dictionary2) {
			Dictionary2 dict = (Dictionary2) data;
			html = new String((byte[])dict.get("data"));
		}
		// Other data types reach this line with an empty string and load an empty HTML page.
		loadDataWithBaseURL(null, html, "text/html", encoding, null);
	}
	
	public void setEncoding(String enc) {
		encoding = enc;
	}

	@Override
	public void setItem(Object item) {
		// Set the content description for the accessibility
		if (item instanceof Dictionary2) {
			String contentDesc = (String) ((Dictionary2)item).get("description");
			if (!StringUtils.isEmpty(contentDesc)) {
				contentDesc = ResourceManager.resolveKey(contentDesc);
				setContentDescription(contentDesc);
			}
		}
		mItem = item;
	}

}
