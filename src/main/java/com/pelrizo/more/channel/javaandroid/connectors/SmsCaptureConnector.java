/*
 * Captures incoming SMS through an IncomingSmsReceiver and answers queries over them. A query is
 * answered either at once or through a handler called for each new message. init and start lazily
 * get the context, request RECEIVE_SMS and create the receiver. start registers the receiver for
 * the delivery broadcasts. stop unregisters and drops it, and after that execute throws until
 * start runs again.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.util.java.logging.Logger;

public class SmsCaptureConnector extends Connector {
	public static final String TAG = "SmsCapture";
	public static final String CHECK_NUMBER			= "checkNumber";
	public static final String CHECK_MESSAGE		= "checkMessage";
	public static final String GET_ALL				= "getAll";
	public static final String NUMBER_KEY			= "number";
	public static final String MESSAGE_KEY 			= "message";
	private static final Logger logger = new Logger();
	private Context mContext;

	IncomingSmsReceiver receiver;

	/**
	 * The permission is requested only while mContext is still null, so it is asked once per
	 * connector. A receiver cleared by stop is rebuilt here.
	 */
	private void setUpReceiver(){
		if (mContext == null){
			mContext = (Context)com.pelrizo.more.channel.connector.ConnectorRegistry.getContext();
			((com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity)mContext).requestPermission(Manifest.permission.RECEIVE_SMS, new NoOpListener(this));
		}

		if (receiver == null){
			receiver = new IncomingSmsReceiver();
			Logger.debug(logger, "SmsCapture: sms receiver initialized");
		}
	}

	private void tearDownReceiver(){
		if (receiver != null)
			receiver.setListener(null);
	}
	
	/**
	 * getAll and a null list return the input unchanged. checkNumber keeps entries with an equal
	 * number. checkMessage keeps entries containing the fragment and writes filteredMessage into
	 * the stored entry: "CODE 4821" with "CODE" gives "4821". Any other method gives an empty
	 * list.
	 */
	final com.pelrizo.java.util.Sequence filterResults(String methodSig, Dictionary2 caller_specs, com.pelrizo.java.util.Sequence ret){
		// Before the first message there is no list to filter.
		if (!GET_ALL.equals(methodSig) && ret != null){			
			com.pelrizo.java.util.Sequence filtered = new ArrayList();
			for (int i=0; i<ret.count(); i++){
				Dictionary2 o = (Dictionary2)ret.get(i);
				if (CHECK_NUMBER.equals(methodSig)){
					if (o.get(NUMBER_KEY).equals(caller_specs.get(NUMBER_KEY)))
						filtered.add(o);

				}else if(CHECK_MESSAGE.equals(methodSig)){
					if (((String)o.get(MESSAGE_KEY)).indexOf((String)caller_specs.get(MESSAGE_KEY)) >= 0){
						o.put("filteredMessage", ((String)o.get(MESSAGE_KEY)).replace((String)caller_specs.get(MESSAGE_KEY), "").trim());
						filtered.add(o);
					}
				}
			}
			
			ret = filtered;
		}
		
		return ret;
	}

	@Override
	public String getName() {
		return "smscapture";
	}

	@Override
	public Object execute(String methodSig, Dictionary2 caller_specs) {
		if (methodSig == null || caller_specs == null)
			throw new IllegalArgumentException("operation and parameters cannot be null");

		com.pelrizo.java.util.Sequence ret = null;

		// Only detaches the listener. The receiver stays registered.
		if ("unbindHandler".equals(methodSig)){
			tearDownReceiver();

		} else{
			if (receiver == null || mContext == null)
				throw new IllegalStateException("you should call initialize() followed by start() before calling execute()");


			// With a Consumer handler, the results arrive later through FilterListener and this
			// call returns null. Without one, the current messages are filtered now.
			if (caller_specs.get((Object)"handler") !=null && (caller_specs.get((Object)"handler") instanceof Consumer))
				receiver.setListener(new FilterListener(this, caller_specs, methodSig));
			else
				ret = filterResults(methodSig, caller_specs, receiver.getMessages());
		}

		return ret;
	}

	@Override
	public void init(){
		super.init();
		setUpReceiver();
	}

	@Override
	public void start(){
		super.start();
		setUpReceiver();

		receiver.startListening();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("android.provider.Telephony.SMS_DELIVER");			
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");  
		
		mContext.registerReceiver(receiver, filter);     

		Logger.debug(logger, "SmsCapture: IncomingSmsReceiver started");
	}

	@Override
	public void stop() {
		super.stop();

		// The finally clears the receiver even if unregistering throws, so the next start builds
		// and registers a new one.
		if (receiver != null && mContext != null){
			try{
				receiver.setListener(null);
				mContext.unregisterReceiver(receiver);    
				Logger.debug(logger, "SmsCapture: IncomingSmsReceiver stopped");

			}catch(Exception e){}finally{
				receiver = null;
			}        	
		}

	}

}
