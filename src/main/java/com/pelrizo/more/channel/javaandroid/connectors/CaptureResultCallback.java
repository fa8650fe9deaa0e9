/*
 * Receives the camera activity result, records whether it equals RESULT_OK in the shared
 * captureSucceeded flag, then wakes the thread waiting in launchCamera.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.app.Activity;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.ValueUtils;

class CaptureResultCallback implements Consumer
	{
	final CameraCaptureCallback owner;


	CaptureResultCallback (CameraCaptureCallback owner0)
		{
		owner = owner0;
		}

	@Override
	public void accept (Object value)
		{
		// The value is an array whose first element is the result code; the flag is set before
		// notify so the woken thread sees it.
		CameraConnector.captureSucceeded =  (ValueUtils.toInt(((Object[]) value)[0]) == Activity.RESULT_OK);

		
		synchronized (this)
			{
			this.notify();
			}
		}
	}
