/*
 * Wraps CameraCaptureCallback.launchCamera as a Runnable so it can run on its own thread.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

class CameraLaunchRunnable implements Runnable
	{
	final CameraCaptureCallback captureCallback;
	
	 CameraLaunchRunnable (CameraCaptureCallback proxy)
		{
		captureCallback = proxy;
		
		}
		
		@Override
		public void run ()
			{
			captureCallback.launchCamera();
			}
	}
