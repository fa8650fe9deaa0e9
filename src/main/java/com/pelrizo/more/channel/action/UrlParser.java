package com.pelrizo.more.channel.action;

import com.pelrizo.more.util.java.StringUtils;

public class UrlParser {

	private String			externalUrl;
	private String			moreUrl;

	public UrlParser(String moreUrl) {

		if (!moreUrl.contains("more://")) {
			this.externalUrl = moreUrl;
		} else {
			this.moreUrl = moreUrl;
		}

	}

	final String getPath() {

		String s = new String(moreUrl);
		
        int start = s.indexOf("://");
        if (start != -1) {
            s = s.substring(start + 3);
        }
        s = s.split("\\?")[0];
        
        return s;

	}

	final String getQuery() {

		// With no "?" in the address, the whole address is returned.
		String s = new String(moreUrl);
		int start = s.indexOf("?");
		if (start != -1) {
			s = s.substring(start + 1);
		}

		return s;

	}

	public boolean isValid() {
		return !StringUtils.isNullOrEmpty(moreUrl);
	}

	public String getExternalUrl() {
		return externalUrl;
	}

}
