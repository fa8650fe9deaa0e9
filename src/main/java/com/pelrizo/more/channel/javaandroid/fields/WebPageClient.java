/*
 * Steers WebView navigation for a WebPageField. The constructor reads allowNavigation and the
 * continue and cancel URLs and flow codes once. Matching URLs fire their flow code. Other links
 * stay in the WebView while allowNavigation is set or before the first page finishes, and
 * afterwards go to an external viewer.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebPageClient extends WebViewClient {
	final WebPageField webPageField;
	/**
	 * Set by the first onPageFinished and never cleared.
	 */
	private boolean pageFinished = false;
	private boolean allowNavigation;
	private String continueUrl;
	private String cancelUrl;
	private String okFlowCode;
	private String cancelFlowCode;

	public WebPageClient(final WebPageField webPageField) {
		super();

		this.webPageField = webPageField;

		allowNavigation = ValueUtils.toBoolean(webPageField.resolveField("allowNavigation", false));
		continueUrl = (String)webPageField.getRawProperty("continueUrl");
		cancelUrl = (String)webPageField.getRawProperty("cancelUrl");
		okFlowCode = (String)webPageField.getRawProperty("okflowcode");
		cancelFlowCode = (String)webPageField.getRawProperty("cancelflowcode");
	}

	@SuppressWarnings("javadoc")
	private boolean matchesUrl(String url, String referenceUrl) {
		boolean matches = true;

		// Empty inputs never match. Otherwise a URL matches when it starts with the reference or
		// lacks only the reference's trailing slash: "/done" matches "/done/", and "/done?x=1"
		// matches "/done".
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(referenceUrl)) matches = false;
		else if (!url.equals(referenceUrl) && (!url.endsWith("/") || referenceUrl.endsWith("/") || !url.startsWith(referenceUrl)) && (url.endsWith("/") || !referenceUrl.endsWith("/") || !referenceUrl.equals(url + "/"))) matches = url.startsWith(referenceUrl);

		return matches;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		pageFinished = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
		boolean handled = false;

		// Flow-code matches leave handled false, so the WebView still loads the URL after the
		// action fires.
		if (matchesUrl(url, continueUrl)) webPageField.fireNamedAction(okFlowCode);
		else if (matchesUrl(url, cancelUrl)) webPageField.fireNamedAction(cancelFlowCode);
		else if (allowNavigation || !pageFinished) handled = super.shouldOverrideUrlLoading(webView, url);
		else try {
			// A link equal, ignoring case, to the field's URL-decoded value is consumed without
			// opening anything. Other links go to an ACTION_VIEW intent, and a missing handler is
			// also consumed.
			if (!url.equalsIgnoreCase(URLDecoder.decode(webPageField.getStringValue(), "UTF-8"))) {
				final Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				webPageField.getContext().startActivity(intent);
			}
			handled = true;
		} catch (final ActivityNotFoundException anfe) {
			handled = true;
		} catch (final UnsupportedEncodingException uee) {
			handled = super.shouldOverrideUrlLoading(webView, url);
		}

		return handled;
	}
}
