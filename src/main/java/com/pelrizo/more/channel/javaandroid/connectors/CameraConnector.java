/*
 * Takes photos for the camera channel, either through the app's own PhotoCaptureActivity or
 * through an external app that handles the image-capture intent, then rescales the saved image.
 * startCapture first gets an output file: prepareOutputFile asks for storage permission, and
 * FileSetupCallback with FileSetupRunnable fill imageFile and the inherited path. The internal
 * branch blocks on captureLatch until notifyCaptureResult runs; the external branch hands off to
 * CameraCaptureCallback. The outcome travels through the static captureSucceeded flag, and
 * getResult later rewrites the file at the requested size.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.device.CameraChannel;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.control.PhotoCaptureActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class CameraConnector extends CameraChannel

	{
	/**
	 * Created for each internal capture in startCapture and counted down by notifyCaptureResult.
	 */
	private static CountDownLatch captureLatch;

	private static final Logger log = new Logger();

	/**
	 * Static, so one flag serves all captures; written by notifyCaptureResult and
	 * CaptureResultCallback, read by startCapture and CameraCaptureCallback.
	 */
	protected static boolean captureSucceeded = false;

	/**
	 * Set by FileSetupRunnable once storage permission is granted; if permission is refused it
	 * keeps its earlier value, initially null.
	 */
	File imageFile;
	

	/**
	 * Returns null when external storage is not mounted; otherwise the public pictures directory,
	 * created with mkdir if missing, whose result is not checked.
	 */
	public static File getPicturesDirectory()
		{
		File returnValue = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
			returnValue = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			        "");
			if (!returnValue.exists())
				{
				if (returnValue.exists() || returnValue.mkdir())
					{
					}
				}
			}

		return returnValue;
		}
	

	public  CameraConnector ()
		{
		}
	/**
	 * imageFile is read as soon as requestPermission returns, so it holds the new file only if the
	 * callback has already run by then.
	 */
	private File prepareOutputFile (final Dictionary2 data0,  MOREActivity context0)
		{
		File returnValue = null;
		context0.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new FileSetupCallback(this, data0, context0));

		returnValue = imageFile;
		

		return returnValue;
		}
	
	/**
	 * The flag is set before the countdown so the thread released in startCapture reads the new
	 * value; with no latch only the flag changes.
	 */
	public static void notifyCaptureResult (boolean success)
		{
		captureSucceeded = success;
		

		if (captureLatch != null)
			{
			captureLatch.countDown();
			}
		}

	/**
	 * The name is the prefix with spaces turned into underscores, the current epoch milliseconds
	 * and '_', then a random number and ".png"; e.g. prefix "My App" at millisecond 1234 gives
	 * My_App1234_ plus digits. With a null pictures directory createTempFile uses the default temp
	 * directory. On failure it logs and returns null, leaving path unchanged.
	 */
	final File createTempImageFile (String prefix)
		{
		File returnValue = null;

		try
			{
			
			returnValue = File.createTempFile(StringUtils.replace(prefix, " ", "_")+ new Date().getTime()+"_", ".png",
			        getPicturesDirectory());

			path = returnValue.getAbsolutePath();
			}
		catch (Exception exception)
			{
			Logger.error(log,"Error creating Image File",exception);
			}

		return returnValue;
		}

	/**
	 * Only builds the File object; nothing is created on disk. With a null directory the name is
	 * taken relative to the working directory.
	 */
	final File createImageFile (String prefix)
		{
		File returnValue = null;

		try
			{
			returnValue = new File(getPicturesDirectory(), prefix);
			path = returnValue.getAbsolutePath();
			}
		catch (Exception exception)
			{
			Logger.error(log,"Error creating Image File",exception);
			}

		return returnValue;
		}
			
			
			
	@Override
	protected Dictionary2 startCapture (Dictionary2 data)
		{		
		System.gc();
		
		Dictionary2 result=new Hashtable(1);
		MOREActivity activity = (MOREActivity) data.get("context");

		// The "camera.internal" setting, false by default, selects the in-app
		// PhotoCaptureActivity.
		if ( SettingsReader.getBoolean("camera.internal",false))
			{
			Intent intent = new Intent(activity, PhotoCaptureActivity.class);

			// - builds output file
			File out = prepareOutputFile(data, activity);
			// Without an output file the activity is not started and success is reported as
			// "false".
			if (out == null)
				{
				result.put("success", "false");
				return result;
				}
			// - adds target file's path
			intent.putExtra("file_path", out.getAbsolutePath());
			intent.putExtra("connector_call", true);

		
			activity.startActivity(intent);
			

			// - waits until notifyCaptureResult is called
			 captureLatch = new CountDownLatch(1);

            try
				{
				// Blocks the calling thread until notifyCaptureResult counts down; an interrupt
				// ends the wait early.
				captureLatch.await();
				}
			catch (InterruptedException exception)
				{

				}
			
			}
		
		else
		 if (DeviceUtils.canHandleIntent(activity, MediaStore.ACTION_IMAGE_CAPTURE))
		 	{
			// Taken only when some app can handle the image-capture intent; the capture itself
			// starts from the camera permission callback.
			File out = prepareOutputFile(data, activity);
			activity.requestPermission(Manifest.permission.CAMERA, new CameraCaptureCallback(this, out, activity));
		 	}
		 // Reads the shared flag as it stands at this point.
		 result.put("success",captureSucceeded ? "true" : "false");
		return result;
		}
	

	/**
	 * Width and height come from data, else from the camera resolution settings, defaulting to 800
	 * by 600. UiHelper.loadScaledBitmap is tried first; if it returns null the file is decoded
	 * whole and scaled to exactly that size. The file at the base result's path is then
	 * overwritten as JPEG at quality 100. Errors are logged and the base result is still returned.
	 */
	@Override
	protected  Dictionary2 getResult (Dictionary2 data)
		{
		Dictionary2 returnValue;
		
		returnValue = super.getResult(data);

		int  wi = ValueUtils.toInt(data.get("width"), Settings.getInt("camera.resolution.width",  800));
		int  hi = ValueUtils.toInt(data.get("height"), Settings.getInt("camera.resolution.height", 600));

		// A negative size skips rescaling; e.g. width -1 with height 600 leaves the captured file
		// untouched.
		if (wi > -1 && hi > -1)
			try
				{
				String imageStr = (String) returnValue.get("path");

				Bitmap origImage = 
				        UiHelper.loadScaledBitmap(imageStr, wi, hi);

				if (origImage == null)
					{
					// - original file
					File file = new File(imageStr);

					BitmapFactory.Options o = new BitmapFactory.Options();

					// - uses the BitmapFactory to scale
					Bitmap auxBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
					origImage = Bitmap.createScaledBitmap(auxBitmap, wi, hi, true);
					}

				FileOutputStream outStream = new FileOutputStream(imageStr);

				origImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();

				// - reclaiming resources
				origImage.recycle();
				
				System.gc();
				}
			catch (Exception exception2)
				{
				Logger.error(log,"Error scaling image",exception2);
				}

		

		return returnValue;
		}
	

	}
