/*
 * Handles the storage-permission answer for CameraConnector.prepareOutputFile: when granted,
 * FileSetupRunnable creates the output file away from the main thread; a refusal does nothing.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.os.Looper;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.ValueUtils;

class FileSetupCallback implements Consumer

	{
	final CameraConnector owner;
	final Dictionary2 params;
	final MOREActivity activity;
	
	FileSetupCallback( CameraConnector owner0 , Dictionary2 params0 , MOREActivity host )
		{
		owner = owner0;
		params = params0;
		activity = host;
		}

	@Override
	public void accept (Object value)
		{
		boolean success = ValueUtils.toBoolean(value);
		
		if (success)
			{
			final FileSetupRunnable newThread =  new FileSetupRunnable(this);
			
				// On a background thread the runnable runs inline; on the main thread a new thread
				// named "Camera Connector" runs it.
				if (!(Thread.currentThread().equals(Looper.getMainLooper().getThread())))
				newThread.run();    // - not on the main thread
				else
				new Thread(newThread,"Camera Connector").start(); 
			
			}
		}
	}
