package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;

public abstract class UrlAction extends FlowForm {

	protected static final Logger log = new Logger();
	protected UrlParser urlParser;
	
	@Override
	public String getLabel() {
		return "openurl";
	}
	
	@Override
	public boolean saveAndReturn() {
		boolean r = super.saveAndReturn();
		dispatchParams();
		return r;
	}
	
	@Override	
	public boolean hasFormCode() {
		return false;
	}
	
	@Override
	public boolean loadEntityState() {
		final boolean r = super.loadEntityState();
		try {
			urlParser = new UrlParser(getValue("url"));
		} catch (Exception e) {
			// Parse failures, such as a null url, are only logged and leave urlParser as it was;
			// while it is null, dispatchParams steps back.
			Logger.error(log, e.getMessage());
		}
		return r;
	}
	
	protected void dispatchParams() {
		
		if (urlParser != null && urlParser.isValid()) {
			
			final String path = urlParser.getPath();
			
			if (path != null && path.length() > 0) {

				final String query = urlParser.getQuery();
				
				String params[] = null;
				if (query.contains("&")) {
					params = query.split("&");
				}
				
				final Dictionary2 varList = new Hashtable();
		
				if (params != null) {
					for (String pair: params) {
						final String[] x = pair.split("=");
						try {
							varList.put(URLDecoder.decode(x[0], "UTF-8"), x.length == 1 ? null : URLDecoder.decode(x[1], "UTF-8"));
						} catch (UnsupportedEncodingException ignore) {
						}
					}
				} else if (query.contains("=")) {
					final String[] x = query.split("=");
					try {
						varList.put(URLDecoder.decode(x[0], "UTF-8"), x.length == 1 ? null : URLDecoder.decode(x[1], "UTF-8"));
					} catch (UnsupportedEncodingException ignore) {
					}
				}
				 
				final Enumeration param = varList.keys();
				
				while (param.hasMoreElements()) {
					final String f = (String)param.nextElement();
					setVariable(f, varList.get(f), 1);
				}
				
		        setStatus(path);
		        
			} else {
				back();
			}
			
		} else {
			back();
		}
		
	}
	
}
