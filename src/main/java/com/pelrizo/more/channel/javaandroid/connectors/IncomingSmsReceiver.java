package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.logging.Logger;

/**
 * IncomingSmsReceiver is a BroadcastReceiver that intercepts the android.provider.Telephony.SMS_DELIVER or android.provider.Telephony.SMS_RECEIVED broadcast.
 * It builds and stores the info of the intercepted message and its sender.
 */
class IncomingSmsReceiver extends BroadcastReceiver {

	private static final String TAG = "IncomingSmsReceiver"; 
	private static final Logger logger = new Logger();
	private SmsManager smsManager; 
	private ArrayList  messages;
	private Consumer   listener;  

	/**
	 * Nothing needs to be prepared before listening.
	 */
	public void startListening(){
	}

	/**
	 * Null until the first message arrives.
	 */
	public ArrayList getMessages(){
		return messages;
	}
	
	public void setListener(Consumer handler){
		listener = handler;
	}

	/**
	 * Intercepts the dispatch of the messages sent by android.provider.Telephony.SMS_DELIVER or android.provider.Telephony.SMS_RECEIVED if the correct permissions are granted.
	 * It extracts the sender's number and the message body, adds them to a list and passes them to the listener of the instance, if any.
	 */
	@Override 
	public void onReceive(Context context, Intent intent) {    
		//Retrieve the data
		Bundle bundle = intent.getExtras();        
		SmsMessage[] msgs = null;

		try{
			//We need to get the Bundle to fetch the messages intercepted and there content
			if (bundle != null){
				// Each element of "pdus" is one raw PDU; every part of a multipart message is
				// stored as its own entry.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];           

				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);     
					String number   = msgs[i].getDisplayOriginatingAddress();                    
					String str = msgs[i].getDisplayMessageBody();
					
					Hashtable o = new Hashtable();
					o.put(SmsCaptureConnector.MESSAGE_KEY, str);
					o.put(SmsCaptureConnector.NUMBER_KEY, number);

					// While a listener is set the list is replaced per message, so it holds only
					// the newest one; without a listener messages accumulate.
					if (messages == null || listener != null)
						messages = new ArrayList();

					messages.add(o);
					if (listener != null)
						listener.accept(o);
				}
			}else
				Logger.debug(logger, "IncomingSmsReceiver: broadcast didn't contain any intent bundle");
		}catch(Exception e){
			// Any failure, including a bundle without "pdus", is logged and the rest of the batch
			// is dropped.
			Logger.error(logger, "IncomingSmsReceiver: " + e.getMessage());
		}
	}
}
