package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.database.SyncChannel;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

import java.io.IOException;

public class WifiSyncTask extends SyncChannel {

	public WifiSyncTask(String a_noticeType, MainKernel a_kernel, String a_resource, KernelChannel a_channel, SessionListener a_listener) {
		super(a_noticeType, a_kernel, a_resource, a_channel, a_listener);
	}
	
	/**
	 * Calls the superclass display directly; calling the override here would only post the request
	 * again.
	 */
	final void dispatchResult(FlowForm queuedRequest) {
		super.showFormFlow(queuedRequest);		
	}


	@Override
	protected boolean trySync() throws IOException {
		
		// If findScreen returns null, String.valueOf gives "null", which does not restrict sync.
		String allowBgSync = String.valueOf(((ChannelSession)getChannelConfig()).findScreen("allowBackgroundSync"));
		
		if ("wifi".equals(allowBgSync)) {
			ConnectivityManager connMgr = (ConnectivityManager) ((MainAndroid)getChannel()).getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo =  connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// Sync is skipped only when Wi-Fi info exists and is not connected; null NetworkInfo
			// lets sync go ahead.
			if(networkInfo != null && !networkInfo.isConnected())
				return false;
		}
		
		return super.trySync();
	}
	/**
	 * Rebinds the form control to the current activity, or the main activity when there is none,
	 * then runs display on the main thread and waits for it (showFormAndReset drops the grid
	 * values once this returns); it always reports true.
	 */
	@Override
	public boolean showFormFlow(FlowForm queuedRequest) {
		FieldControl control;
		// A channel without a screen (a dashboard's flow) shows nothing; the flow that holds its form shows it.
		if (getLayout() == null) return true;
		if ((control = (FieldControl)queuedRequest.findFormControl()) != null) {
			MOREActivity temp = ((AbstractFlowView)getLayout()).getActivity();
			control.setContext(temp== null?((MainAndroid)getChannel()).getActivity():temp);
		}
		getLayout().runOnUiThreadAndWait(new SyncRunnable(this, queuedRequest));
		return true; 
	}

	@Override
	protected UILayout createLayout(String a_resource) {
		return AbstractFlowView.createFromChannel(a_resource, this);
	}

}
