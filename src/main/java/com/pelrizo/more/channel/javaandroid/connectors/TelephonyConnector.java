package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.device.PhoneChannel;

public class TelephonyConnector extends PhoneChannel {

	/**
	 * Static and shared by all instances. It is fetched only in execute, so the getters fail if
	 * they run before the first execute.
	 */
	protected static TelephonyManager telephonyManager; 

	/** The context of the current call, which starts the dialer and the messaging app. */
	private Context context;
	
	public TelephonyConnector() {
	}

	@Override
	protected String getImei() {

		return telephonyManager.getDeviceId();
	}

	@Override
	protected String getPhoneNumber() {

		return telephonyManager.getLine1Number();
	}

	@Override
	protected String getServiceProvider() {

		return telephonyManager.getNetworkOperatorName();
	}
	
	@Override
	protected void sendSms(String destination, String message){
		// The messaging app sends it, so the user confirms and no SEND_SMS permission is needed.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + destination)).putExtra("sms_body", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	@Override
	protected void dial(String number){
		// The dialer places the call, so no CALL_PHONE permission is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	@Override
	public Object execute(String verb, Dictionary2 parameters) {

		// The first call must carry "context"; later calls reuse the cached manager.
		Context c = (Context) parameters.get("context");
		context = c;

		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		return super.execute(verb, parameters);
	
	}
	
}
