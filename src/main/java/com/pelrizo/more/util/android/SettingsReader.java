/*
 * Loads application settings on Android from the .properties files in the asset root, reading them
 * in name order into a fresh SettingsReader instance. When a backup of values exists, it copies
 * the backup tables instead of reading the assets. After reading the files, it adds a sync limit
 * for small heaps and, if none was set, a language taken from the app resources.
 */
package com.pelrizo.more.util.android;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Implements a singleton pattern for loading the application settings
 * 
 */
public class SettingsReader extends Settings {

    private final static Logger log = new Logger();

    /**
     * Parses name=value lines, skipping lines that start with # and lines without =, and cuts each
     * value at its first #. Example: "timeout = 30 # secs" stores timeout as 30. A name that is
     * already set keeps its first value, so with sorted files the alphabetically earlier file
     * wins.
     */
    public static void loadProperties(BufferedReader reader) {

        try {
            String line = null;
            while((line = reader.readLine()) != null) {
                line = line.trim();
                if(line.startsWith("#"))
                    continue;
                int p = line.indexOf('=');
                if(p != -1) {
                    String name = line.substring(0, p).trim();
                    String value = line.substring(p + 1).trim();
                    // strip trailing comments
                    if(value.indexOf('#') != -1)
                        value = value.substring(0, value.indexOf('#')).trim();
                    if(name.length() > 0 && getObject(name) == null) {
                        setValue(name, value.trim());
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(log, "Error loading properties files", e);
        }
    }
    
    @Override
    protected Object fetchValue(String name) {
        return null;
    }
    
    public static void init(Context context) {

        Logger.info(log, "Starting settings reader...");

        // A new instance with empty tables replaces any earlier one, including its record of
        // missing keys.
        instance = new SettingsReader();

        instance.values = new Hashtable();
        instance.styleValues = new Hashtable();
        instance.missingKeys = new Hashtable();
        
        if (valuesBackup == null)
        {

        	AssetManager assMgr = context.getAssets();
        	try
        	{
        		String[] files = assMgr.list("");

        		// Sorting fixes the load order, which decides which file wins when a name appears
        		// more than once.
        		Arrays.sort(files);
        		for(int i = 0; i < files.length; i++) {
        			try {
        				if(!files[i].endsWith(".properties"))
        					continue;
        				InputStream input = null;
        				InputStreamReader ir = null;
        				BufferedReader reader = null;
        				try {
        					try {

        						String assetFilename = files[i];

        						input = assMgr.open(assetFilename); 
        						try
        						{
        							ir = new InputStreamReader(input, "UTF-8");
        						} 
        						catch(UnsupportedEncodingException u)
        						{
        							ir = new InputStreamReader(input);
        						}
        						reader = new BufferedReader(ir);
        						loadProperties(reader);
        					} finally {
        						if(input != null)
        							input.close();
        						if(ir != null)
        							ir.close();
        						if(reader != null)
        							reader.close();
        					}
        				} catch(Exception e) {
        					Logger.info(log, "Config file not found or invalid: " + files[i], e);
        				}
        			} catch(Exception e) {
        				Logger.error(log, "Error loading file: ", e);
        			}
        		}
        	} 
        	catch (Exception e)
        	{
        		Logger.error(log, "Error init properties files", e);
        	}
        	Logger.info(log, "Properties loaded keys");
        	// Heaps under 24 MiB get a sync limit of 100, and heaps from 24 up to 32 MiB get 500.
        	// Larger heaps get no value here.
        	if(Runtime.getRuntime().maxMemory() < (24 * 1024 * 1024))
        		values.put("sync.limit", 100);
        	else if(Runtime.getRuntime().maxMemory() < (32 * 1024 * 1024))
        		values.put("sync.limit", 500);

        	if(!instance.values.contains("language")){
        		try {
        			String language = context.getResources().getString(ResourceIds.more_server_language);
        			// An empty resource, or one still holding the placeholder text
        			// more-server-language, is treated as unset.
        			if (language.length() > 0 && !language.equals("more-server-language"))
        				instance.values.put("language", language);
        		}
        		catch (Exception e)
        		{
        		Logger.error(log, "Error getting system language", e);
        		}
        	}

        	Logger.info(log, "Settings reader started");
        }
        else
        {
        	// Builds new tables from the backups instead of reading the assets again.
        	instance.values =  new Hashtable(valuesBackup);
            instance.styleValues =  new Hashtable(styleValuesBackup);
        }

    }

}
