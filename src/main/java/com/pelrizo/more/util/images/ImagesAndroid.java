/*
 * Asset-backed ImageCache for Android. init sets up the single instance and launches ImageFetcher,
 * which indexes .png names into imagePaths while loadImage reads them. A name that is not indexed
 * yet, or that fails to decode, yields the shared 1x1 missingMarker bitmap instead of null.
 */
package com.pelrizo.more.util.images;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ImageCache;

import java.io.InputStream;

public class ImagesAndroid extends ImageCache {
	final static Logger log = new Logger();
	static Hashtable imagePaths;

	static AssetManager assets;
	
	/**
	 * Sets up the asset backed image cache once and starts indexing the
	 * images in the assets on a background thread
	 */
	public static void init(final Context context) {
		// Only the first call does anything, so later calls keep the first context's assets.
		if (instance == null) {
			Logger.debug(log, "Loading image files from assets");
			instance = new ImagesAndroid();
			init("",0);
			missingMarker =  Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);
			
			// imagePaths and assets must both be assigned before the fetcher thread starts, since
			// it reads them as soon as it runs.
			imagePaths = new Hashtable();
			
			assets = context.getAssets();
			
			new Thread(new ImageFetcher(), "ImagesAndroid fetcher").start();

		}
	}

	

	@Override
	public boolean shouldLoad(String fileName) {
		// True only when a bitmap is already cached under this name and has not been recycled.
		Bitmap bitmap = (Bitmap) cache.get(fileName);		
		return (bitmap != null && !bitmap.isRecycled());
	}
	
	@Override
	protected Object loadImage(String fileName) {
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			if(imagePaths.containsKey(fileName)){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				stream = assets.open(imagePaths.get(fileName) + fileName);
				bitmap = BitmapFactory.decodeStream(stream , null, options);
				stream.close();
			}
		} catch (Exception e) {
			Logger.error(log, "Error creating image from:" + fileName, e);
		}
		if (bitmap == null) {
			bitmap = (Bitmap) missingMarker;
		}
		return bitmap;
	}
	
}
