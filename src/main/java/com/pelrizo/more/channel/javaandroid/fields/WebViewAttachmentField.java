/*
 * Attachment field whose body is a WebView. createBody builds it with a link client chosen by
 * allowNavigation, onInit stretches its container to fill the parent, and applyDisplayValue loads
 * the attachment's bytes into it as HTML. The field is never editable, and display-text and
 * refresh updates are ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Implements a view with an embedded web browser.<br/>
 */
public class WebViewAttachmentField extends Attachment {
	@Override
	public String getLabel() {
		return super.resolveKey("webviewattachment");
	}

	@Override
	protected Object createBody() {
		final WebView webView = new WebView(getContext());

		// When allowNavigation is false, a WebViewAttachmentClient is installed; otherwise a plain
		// WebViewClient is used.
		if (!ValueUtils.toBoolean(resolveField("allowNavigation", false))) webView.setWebViewClient(new WebViewAttachmentClient(this));
		else webView.setWebViewClient(new WebViewClient());

		return webView;
	}

	@Override
	public void onInit() {
		super.onInit();

		// MATCH_PARENT in both directions gives the page all the space of a FrameLayout parent.
		getContainer().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean isEditable() {
		// Always false, so the attachment is shown but never offered for editing.
		return false;
	}

	@Override
	public void onBeforeCreate() {
		// Assigned before the base onBeforeCreate runs.
		downloadOnMiss = true;
		super.onBeforeCreate();
	}

	/**
	 * Updates the value shown on the component.
	 * @param value The new value.
	 */
	@Override
	protected void applyDisplayValue(Object value) {
		// Accepts raw bytes, a String passed through getBytes, or a Dictionary2 holding bytes
		// under "data". Null and other types leave the page unchanged.
		if (value != null) {
			byte[] data = null;

			if (value instanceof byte[]) data = (byte[]) value;
			else if (value instanceof String) data = getBytes((String) value);
			else if (value instanceof Dictionary2) data = (byte[]) ((Dictionary2) value).get("data");

			// The bytes are decoded with the platform default charset, and no base URL is given.
			if (data != null) ((WebView) context).loadDataWithBaseURL(null, new String(data), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Not used for this type of control.
	 * @param value The new display text.
	 */
	@Override
	protected void setDisplayText(String value) {
	}

	/**
	 * Refresh data is ignored; the content changes only through applyDisplayValue.
	 */
	@Override
	public void onRefresh(Dictionary2 data) {
	}
}
