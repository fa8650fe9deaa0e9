/*
 * Records video through the system capture activity. startCapture checks that some app handles
 * ACTION_VIDEO_CAPTURE, creates the .3gp output file, launches the capture and blocks until
 * VideoCaptureListener is notified. The file's absolute path is stored in the inherited path
 * field.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.device.CameraChannel;
import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.File;

public class VideoCameraConnector extends CameraChannel {
	private static final Logger log = new Logger();

	/**
	 * Spaces in the name become underscores, and the current milliseconds and "_" are appended.
	 * createTempFile then adds a unique part before ".3gp". On failure the method logs and returns
	 * null.
	 */
	private File createVideoFile(String name, Activity c) { 
		File d = null;

		try{
			d = File.createTempFile(
					StringUtils.replace(name, " ", "_") + (new java.util.Date()).getTime() + "_", 
					".3gp",
					getVideoDirectory(c));

			path = d.getAbsolutePath();

		}catch(Exception e){
			Logger.error(log, "Error creating Image File", e);
		}

		return d;
	}

	/**
	 * Returns the public Movies directory when external storage is mounted and the directory
	 * exists or can be made, otherwise null. createTempFile then uses the default temp directory.
	 */
	private File getVideoDirectory(Activity c){
		File result = null, d = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			d = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "");    
			if (d.exists() || (!d.exists() && d.mkdir()))                    
				result = d;
		}

		return result;

	}
	
	@Override
	public String getName(){
		return "videocamera";
	}
	

	@Override
	protected Dictionary2 startCapture(Dictionary2 o){
		Dictionary2 response = new Hashtable(1);
		MOREActivity c = (MOREActivity)o.get("context");


		if (DeviceUtils.canHandleIntent(c, android.provider.MediaStore.ACTION_VIDEO_CAPTURE)){
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					android.net.Uri.fromFile(createVideoFile(c.getString(ResourceIds.app_name), c)));

			// A value of 1 asks for high quality.
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);

			VideoCaptureListener callback = new VideoCaptureListener(this);
			c.launchForResult(cameraIntent, callback);

			//wait for the video to be recorded
			synchronized(callback){
				try {
					callback.wait();
				} catch (InterruptedException e) {}
			}

			response.put("success", "true");

		}else
			response.put("success", "false");

		return response;
	}

	@Override
	protected Dictionary2 getResult(Dictionary2 o){		
		return super.getResult(o);
	}

}
