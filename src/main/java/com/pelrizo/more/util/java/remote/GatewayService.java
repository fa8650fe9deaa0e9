/*
 * Client for the "Gateway" service that builds on ServiceClient. execute and login wrap the
 * session data in a request packet and go through executeRequest, which serializes it in chunks
 * and decodes the reply. checkVersion and fetchVersion call post directly and return the raw reply
 * text, or null when the client is offline or the call fails.
 */
package com.pelrizo.more.util.java.remote;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ServiceResponse;

public class GatewayService extends ServiceClient {

	public GatewayService(String location) {
		super(location, "Gateway");
	}

	public GatewayService(String location, int timeout) {
		super(location, "Gateway", timeout);
	}

	/**
	 * Both execute and login send the session id as query parameter s and the session data as the
	 * only element of the request; executeRequest adds cid and e itself and returns a response
	 * built with code 4 when nothing can be decoded.
	 */
	public ServiceResponse execute(String sessionId, Dictionary2 sessionData) {
		var p = new Hashtable();
		p.put("o", "execute");
		p.put("s", sessionId);
		return executeRequest(p, new ServiceResponse(new Object[] { sessionData }));
	}

	public ServiceResponse login(String sessionId, Dictionary2 sessionData) {
		var p = new Hashtable();
		p.put("o", "login");
		p.put("s", sessionId);
		return executeRequest(p, new ServiceResponse(new Object[] { sessionData }));
	}

	/**
	 * With a null payload, post sends an empty body, so all values travel in the query string: mac
	 * as user, appVersion as password and os as version.
	 */
	public String checkVersion(String mac, String appVersion, String os) {
		var p = new Hashtable();
		p.put("o", "checkVersion");
		p.put("user", mac);
		p.put("password", appVersion);
		p.put("version", os);
		return post(null, p);
	}

	public String fetchVersion(String mac, String appVersion, String os) {
		var p = new Hashtable();
		p.put("o", "fetchVersion");
		p.put("user", mac);
		p.put("password", appVersion);
		p.put("version", os);
		return post(null, p);
	}
}
