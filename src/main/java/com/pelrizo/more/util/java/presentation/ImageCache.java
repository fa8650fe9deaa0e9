/*
 * Caches loaded images by URI in a static map and loads misses through an instance whose loadImage
 * and shouldLoad are overridden. init sets the resolution that get uses to try scaled variants.
 * The static instance must be set before get reaches it, because requireInstance only logs when it
 * is null.
 */
package com.pelrizo.more.util.java.presentation;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;

public class ImageCache {

	protected static String basePath;
	protected static int resolution = 0;
	protected static Object missingMarker;
	
	protected static Hashtable cache = new Hashtable();
	
	protected static Hashtable noImageKeys = new Hashtable();
	
	protected static ImageCache instance;
	
	private static final Logger log = new Logger();
	
	public static void init(String basePath, int resolution) {
		Logger.info(log, "Images init: path="+basePath+" resolution:"+resolution);
		ImageCache.basePath = basePath;
		ImageCache.resolution = resolution;
	}

	protected static ImageCache requireInstance() {
		if(instance == null) {
			Logger.error(log, "You cannot call images before initializing it.");
		}
		return instance;
	}
	
	public static boolean isMissing(Object image) {
		return image == missingMarker;
	}
	
	public static boolean contains(String key) {
		Object image = get(key);
		return image != null && !isMissing(image);
	}
	
	public static Object get(String uri) {
		Object image;
		// A cached entry is reused only while shouldLoad(uri) returns true; a false answer reloads
		// the image and replaces the entry.
		if(cache.containsKey(uri) && requireInstance().shouldLoad(uri)) {
			image = cache.get(uri);
		} else {
			String[] split = StringUtils.split(uri, '.');

			String extension = split[split.length-1];
			String baseUri = uri.substring(0, Math.max(0, uri.length()-extension.length()-1));
			
			// With resolution 2, "icons/save.png" tries "icons/save.2.png", then
			// "icons/save.1.png", then "icons/save.png"; a URI without '.' skips the scaled tries.
			int currentResolution = uri.indexOf('.') >= 0 ? resolution : 0;
			
			image = null;
			while(image == null && currentResolution > 0) {
				String scaledUri = baseUri + "." + currentResolution + "." + extension;
				image = requireInstance().loadImage(scaledUri);
				currentResolution--;
			}
			if(image == null) {
				image = requireInstance().loadImage(uri);
			}

			cache.put(uri, image);
		}
		return image;
	}
	
	// -- overrides
	
	protected Object loadImage(String key) {
		return null;
	}
	
	public boolean shouldLoad(String key) {
		return true;
	}
}
