package com.pelrizo.more.util.java.remote;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ServiceResponse;

/**
 * Service client for the "Process" service
 */
public class ProcessService extends ServiceClient {

	/**
	 * Creates a ProcessService with the default location setting
	 */
	public ProcessService() {
		// Uses the service.Location setting and the default timeout.
		super("Process");
	}

	/**
	 * Creates a ProcessService with the specified location setting
	 * @param location Location
	 */
	public ProcessService(String location) {
		super(location, "Process");
	}

	/**
	 * Posts the specified payload. WS method: wsExecuteFlow
	 * @param session Session id to associate with the execution
	 * @param xml Payload to post
	 * @param clientId Client identifier
	 * @param isChunk Value sent as the 'e' parameter (true on the last part of a payload)
	 * @return Server response
	 */
	public String executeFlow(String session, String xml, String clientId, boolean isChunk) {
		// A null clientId is left out of the url, because post skips null values. A null xml is
		// sent as an empty body.
		var p = new Hashtable();
		p.put("o", "wsExecuteFlow");
		p.put("s", session);
		p.put("cid", clientId);
		// The boolean is appended to the url through toString, as "e=true" or "e=false".
		p.put("e", isChunk);

		return post(xml, p);
	}

	/**
	 * Runs the specified flow of a kernel. WS method: wsExecuteFlow
	 * @param session Session id to associate with the execution
	 * @param kernel Kernel name
	 * @param flow Flow name
	 * @param params Process parameters
	 * @return Service response
	 */
	public ServiceResponse executeFlowWithParams(String session, String kernel, String flow, Dictionary2 params) {
		var p = new Hashtable();
		p.put("o", "wsExecuteFlow");
		p.put("s", session);

		// Kernel and flow go into the serialized request packet, not into the url query string.
		var h = new Hashtable();
		h.put("kernel", kernel);
		h.put("flow", flow);

		// executeRequest adds "cid" and "e" to p for every chunk it sends.
		return executeRequest(p, new ServiceResponse(new Object[] { params }, h));
	}

	/**
	 * Posts the specified payload. WS method: wsExecute
	 * @param session Session id to associate with the execution
	 * @param xml Payload to post
	 * @return Server response
	 */
	public String execute(String session, String xml) {
		// Same operation as executeObject, but the xml is posted as given, in one piece and
		// without serialization.
		var p = new Hashtable();
		p.put("o", "wsExecute");
		p.put("s", session);

		return post(xml, p);
	}

	/**
	 * Posts the specified payload. WS method: wsLogin
	 * @param session Session id to associate with the execution
	 * @param xml Payload to post
	 * @return Server response
	 */
	public String login(String session, String xml) {
		var p = new Hashtable();
		p.put("o", "wsLogin");
		p.put("s", session);

		return post(xml, p);
	}

	/**
	 * Sends the specified data. WS method: wsExecute
	 * @param session Session id to associate with the execution
	 * @param xml Data to send
	 * @return Service response
	 */
	public ServiceResponse executeObject(String session, Dictionary2 xml) {
		var p = new Hashtable();
		p.put("o", "wsExecute");
		p.put("s", session);

		return executeRequest(p, new ServiceResponse(new Object[] { xml }));
	}

	/**
	 * Sends the specified data. WS method: wsLogin
	 * @param session Session id to associate with the execution
	 * @param xml Data to send
	 * @return Service response
	 */
	public ServiceResponse loginObject(String session, Dictionary2 xml) {
		var p = new Hashtable();
		p.put("o", "wsLogin");
		p.put("s", session);

		return executeRequest(p, new ServiceResponse(new Object[] { xml }));
	}
}
