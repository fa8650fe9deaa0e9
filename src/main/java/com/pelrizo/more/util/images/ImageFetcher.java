/*
 * Walks the app's assets breadth first from the root on the thread started by ImagesAndroid.init,
 * and fills ImagesAndroid.imagePaths with each .png name mapped to its directory prefix. Only the
 * root and "images" are listed; any other directory that gets queued is logged and skipped.
 */
package com.pelrizo.more.util.images;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.IOException;
import java.util.LinkedList;

final class ImageFetcher implements Runnable {
	@Override
	public void run() {
		String[] files;
		LinkedList tree = new LinkedList();
		tree.add("");
		
		Dictionary2 done = new Hashtable();
		
		while (tree.size() > 0) {
			String path = (String) tree.poll();
				if("images".equals(path) || "".equals(path)){
				Logger.debug(ImagesAndroid.log, "Listing images at: " + path);

				files = null;
				try {
					files = ImagesAndroid.assets.list(path);
					
					done.put(path, Boolean.TRUE);
				} catch (IOException e) {
					Logger.error(ImagesAndroid.log, "Error loading images from path: "
									+ path, e);
				}

				if (files != null) {
					
					// The root stays "" so its files open by bare name, while "images" becomes
					// "images/"; for example, b.png listed there maps to "images/".
					if (path.length() > 1) {
						path += '/';
					}
					for (int i = 0; i < files.length; i++) {
						String file = files[i];

						if (file.endsWith(".png")) {
							// A name found in both the root and images/ ends up mapped to images/,
							// because that listing runs after the root's.
							ImagesAndroid.imagePaths.put(file,path);
						} else if(!done.contains(path + file) &&!file.endsWith(".properties") ) {
							tree.add(path + file);
						}
					}
				}
			}else{
				Logger.debug(ImagesAndroid.log, "Ignoring images at: " + path);	
			}
		}
		
		Logger.debug(ImagesAndroid.log, "Finished loading image files from assets ");
		Logger.debug(ImagesAndroid.log, "Images path cache content: " + ImagesAndroid.imagePaths);
	}
	
	
}
