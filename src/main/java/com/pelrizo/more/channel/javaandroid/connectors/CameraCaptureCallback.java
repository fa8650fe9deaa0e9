/*
 * Launches an external camera app once camera permission is granted, saving the photo to a given
 * file. accept receives the permission answer and, if granted, runs launchCamera through
 * CameraLaunchRunnable away from the main thread, because launchCamera blocks on a
 * CaptureResultCallback monitor until the activity result arrives. That callback sets the shared
 * CameraConnector.captureSucceeded flag, which launchCamera reads after waking to decide whether
 * to have the media scanner index the file.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.ValueUtils;

import java.io.File;

class CameraCaptureCallback implements Consumer
	{
	

	final File outputFile;
	final CameraConnector owner;
	final MOREActivity activity;
	

	CameraCaptureCallback (CameraConnector owner0,File out,MOREActivity host)
		{
		owner			= owner0;
		outputFile		= out;
		activity		= host;

		}

	/**
	 * With a null output file nothing is launched; EXTRA_OUTPUT makes the camera app write the
	 * full image to outputFile.
	 */
	final void launchCamera ()
		{
		if (outputFile != null)
			{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			

			CaptureResultCallback captureResultCallback = new CaptureResultCallback(this);
			activity.launchForResult(intent, captureResultCallback);
			
			synchronized (captureResultCallback)
				{
				try
					{
					// Woken by CaptureResultCallback.accept; an interrupt also ends the wait, and
					// the flag is then read as it stands.
					captureResultCallback.wait();
					}
				catch (InterruptedException exception)
					{
					}
				}
			// - updates the pictures gallery
			if (CameraConnector.captureSucceeded)
				{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

				mediaScanIntent.setData(Uri.fromFile(outputFile));
				activity.sendBroadcast(mediaScanIntent);
				}
			}
		}
		
	@Override
	public void accept (final Object value)
		{
		boolean success = ValueUtils.toBoolean(value);

		if (success)
			{
			final CameraLaunchRunnable newThread = new CameraLaunchRunnable(this);

			// Runs inline on a background thread; on the main thread it starts a new one instead,
			// since the blocking wait would stall the UI.
			if (!(Thread.currentThread().equals(Looper.getMainLooper().getThread())))
				newThread.run(); // - not on
									// the
									// main
									// thread
			else new Thread(newThread, "Camera Connector").start();
			}
		}
	}
