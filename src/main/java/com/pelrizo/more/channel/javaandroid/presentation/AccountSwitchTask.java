/*
 * Syncs the settings form's channel on a background thread, calling layout.onShow before the sync
 * and layout.onHide after it. It then acts on the account action: it may reopen settings, remove
 * the account data from the channel session, or open a login modal. onPreExecute and onPostExecute
 * run on the UI thread around doInBackground.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.os.AsyncTask;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.database.SyncChannel;
import com.pelrizo.more.util.java.Settings;

public class AccountSwitchTask extends AsyncTask<Void, Void, Void> {
	/**
	 * May be null. Null data with any action other than ADD_ACCOUNT takes the first branch in
	 * onPostExecute, even for SWITCH_ACCOUNT.
	 */
	private Dictionary2 accountData;
	private SettingsForm.AccountAction accountAction;
	final SettingsForm settingsForm;

	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		
		settingsForm.layout.onHide();
		if (accountData == null && !SettingsForm.AccountAction.ADD_ACCOUNT.equals(accountAction)) {
			
			// Settings are reopened only when the layout.menu.showSync setting is false; otherwise
			// nothing more happens.
			if (!Settings.getBoolean("layout.menu.showSync")) {
				settingsForm.layout.showSettings();
			}
			
		} else if (SettingsForm.AccountAction.SWITCH_ACCOUNT.equals(accountAction)) {
			
			ChannelSession session = (ChannelSession)settingsForm.getKernelChannel().getChannelConfig();
			// Runs after the sync has finished, so the data is removed from the session only once
			// the sync is done.
			session.removeItem(accountData);
			
		} else if (SettingsForm.AccountAction.ADD_ACCOUNT.equals(accountAction)) {
            
        	MainAndroid main=(MainAndroid)settingsForm.getKernelChannel().getChannel();
        	
        	// ADD_ACCOUNT opens a login modal whether or not accountData is set. Its variables
        	// must be set before showScreen.
        	KernelChannel flow = main.createForm("loginmodal", (SessionListener) null);
            
            flow.setVariable("layout", "loginmodal");
            flow.setVariable("canDoAutoLogin", false);
            flow.setVariable("logoutOnError", false);
            
            main.showScreen(flow);
            
        }
	}

	public AccountSwitchTask(SettingsForm settingsForm,Dictionary2 accountData,SettingsForm.AccountAction accountAction) {
		super();
		this.settingsForm=settingsForm;
		this.accountData=accountData;
		this.accountAction=accountAction;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		((SyncChannel)settingsForm.getKernelChannel()).syncInternal(false,true);
		return null;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		settingsForm.layout.onShow();
		
		
	}


}
