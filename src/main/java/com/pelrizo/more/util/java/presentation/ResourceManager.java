/*
 * Holds per-language text tables and answers text and image lookups through one static instance
 * created by start. The constructor extends the language list from jar entries, reads
 * "<name>-<language>.resources" files for the "MORE" set and then for the caller's set, and then
 * applies Settings entries, so later sources overwrite earlier keys. Lookups score candidates from
 * the overridable queryCandidates and fall back to the loaded tables. Every static accessor except
 * start reads instance, so start must run first.
 */
package com.pelrizo.more.util.java.presentation;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ResourceManager {
	
	protected static ResourceManager instance;

	private static final Logger log = new Logger();
	
	public static final String defaultLanguage = Settings.getString("language", "en");
	protected ArrayList languages;
	
	private final Dictionary2 resourceTables; // language -> table of resource key to text
	
	protected ResourceManager(Class resourceClass, String resourceName) {
		Logger.info(log, "ResourceManager Initializing...");
		
		languages = new ArrayList(new String[] {"pt", "en", "cn" });
		resourceTables = new Hashtable();
		
		// Jars are scanned before any file is read so that loadResourceFiles tries a file for each
		// language found in them, not just the three listed above.
		scanLanguageJars(ResourceManager.class, "MORE");
		scanLanguageJars(resourceClass, resourceName);
		
		// The caller's files load after the "MORE" ones, so a key defined in both keeps the
		// caller's text.
		loadResourceFiles(ResourceManager.class, "MORE");
		loadResourceFiles(resourceClass, resourceName);
		
		setupDefaults();
		loadLanguageTables();
		
		Logger.info(log, "ResourceManager Initialized");
	}
	
	/**
	 * Splits the candidate's classificationKeys and classificationValues at '|' and stores the
	 * arrays back into the candidate. Only keys for which required.contains is true count: each
	 * match adds 1, and the first mismatch sets the score to -1. Keys "language|type" with values
	 * "pt|text" against rules {language=pt, type=text} score 2, and with language=en they score
	 * -1. Without both keys and values the score is 0.
	 */
	private int matchScore(Dictionary2 candidate, Dictionary2 required, Object caller) {
		int score = 0;
		
		if(candidate.get("classificationKeys") instanceof String) {
			candidate.put("classificationKeys", StringUtils.split((String)candidate.get("classificationKeys"), '|'));
		}
		String keys[] = (String[]) candidate.get("classificationKeys");

		if(candidate.get("classificationValues") instanceof String) {
			candidate.put("classificationValues", StringUtils.split((String)candidate.get("classificationValues"), '|'));
		}
		String values[] = (String[]) candidate.get("classificationValues"); 

		if(keys != null && values != null){
			int found = 0;
			// The variable score serves as the loop index here and takes the value of found only
			// after the loop.
			for(;score < keys.length;score++){
				String key = keys[score];
				String value = values[score];

				if(required.contains(key)) {
					if(matches(key, value, required, caller)) {
						found++;
					} else {
						found = -1;
						break;
					}
				}
			}
			score = found;
		}
		return score;
	}
	
	/**
	 * Creation is guarded by the log lock and happens once; later calls keep the first instance
	 * and ignore their arguments.
	 */
	public static void start(Class resourceClass, String resourceName) {
		Logger.info(log, "Starting resource manager...");
		synchronized (log) {
			if(instance == null) {
				instance = new ResourceManager(resourceClass, resourceName);
			}
		}
		Logger.info(log, "Resource manager started");
	}

	/**
	 * The language is the text between the last '-' and the last '.'. For example
	 * "MORE-pt.resources" gives "pt". Names without both characters are skipped. Lines are split
	 * at '\n' and only "key=value" lines are stored, using split[0] and split[1]. A last line
	 * without '\n' is stored too, and a '\r' before '\n' stays in the value. Read errors are
	 * ignored.
	 */
	private void loadResourceFile(String fileName, InputStreamReader reader){
		int dotPosition = fileName.lastIndexOf('.');
		if(dotPosition != -1) {
			String namePart = fileName.substring(0, dotPosition);
			int lang_sep_pos = namePart.lastIndexOf('-');
			if(lang_sep_pos != -1) {
				lang_sep_pos++;
				String language = namePart.substring(lang_sep_pos);
				Dictionary2 table = (Dictionary2)resourceTables.get(language);
				if(table == null) {
					table = new Hashtable();
					resourceTables.put(language, table);
				}
				try {
					StringBuffer key = new StringBuffer();
					char[] buffer = new char[2048];
					int count = 0;
					do {
						count = reader.read(buffer, 0, buffer.length);
						for(int i = 0; i < count; i++) {
							switch(buffer[i]) {
							case '\n':
								String[] split = StringUtils.split(key.toString(), '=');
								if(split.length >= 2) {
									table.put(split[0], split[1]);
								}
								key = new StringBuffer();
								break;
							default:
								key.append(buffer[i]);
								break;
							}
						}
					} while(count > 0);
					String[] last = StringUtils.split(key.toString(), '=');
					if(last.length >= 2) {
						table.put(last[0], last[1]);
					}
				} catch(IOException e) {
				}
			}
		}
	}
	
	public static Sequence queryRecords(String tableName, Object caller) {
		return instance.queryCandidates(tableName, null, caller);
	}
	
	/**
	 * An empty language becomes defaultLanguage and an unknown one becomes "en"; a key missing
	 * from a non-"en" table is retried in "en". The record still names the chosen language, so a
	 * "pt" request answered from the "en" table reports "pt". Returns null when no table holds the
	 * key.
	 */
	private Dictionary2 lookupFallback(String name, String language) {
		Dictionary2 found = null;
		if((StringUtils.isNullOrEmpty(language))) {
			language = defaultLanguage;
		}
		if(!resourceTables.contains(language)) {
			Logger.debug(log, "Resources for language '" +language+"' not found. Using 'en' as default");
			language = "en";
		}
		
		Dictionary2 keys = (Dictionary2)resourceTables.get(language);
		if(keys != null) {
			String textData = (String)keys.get(name);
			if(textData == null && !"en".equals(language)) {
				// fallback to 'en'
				keys = (Dictionary2)resourceTables.get("en");
				textData = (String)keys.get(name);
			}
			if(textData != null) {
				found = DataUtil.arrayToMap(new Object[]{
						"name", name,
						"classificationKeys", "language",
						"classificationValues", language,
						"textData", textData
				});
			}
		}
		return found;
	}
	
	public static void refresh(Sequence keys) {
		instance.onRefresh(keys);
	}
	
	protected void onRefresh(Sequence keys) {
		
	}
	
	private String[] getLanguageArray() {
		return (String[]) languages.toArray(new String[languages.size()]);
	}
	
	public static String[] getAvailableLanguages() {
		return instance.getLanguageArray();
	}
	
	private void setupDefaults() {
		
	}
	
	/**
	 * Makes sure each known language has a table, then copies numbered Settings entries into the
	 * tables. Indexes run from 0 until resource.N.key is absent, so a gap ends the loop. For
	 * example, resource.0.key=title with resource.0.pt=Título puts title into the "pt" table only.
	 */
	private void loadLanguageTables() {
		String[] languages = getLanguageArray();
		
		// builds language tables
		for(int i = 0; i < languages.length; i++) {
			if(resourceTables.get(languages[i]) == null) {
				resourceTables.put(languages[i], new Hashtable());
			}
		}
		
		for(int i = 0; Settings.getObject("resource."+i+".key") != null; i++) {
			String name = Settings.getString("resource."+i+".key");
			for(int j = 0; j < languages.length; j++) {
				String language = languages[j];
				Dictionary2 keys = (Dictionary2)resourceTables.get(language);
				Object value = Settings.getObject("resource."+i+"."+language);
				if(value != null) {
					keys.put(name, value);
				}
			}
		}
	}
	
	/**
	 * Locates resourceName's "-en.resources" file, takes the jar path from its URL and adds a
	 * language for each entry that shares its prefix. For the URL path
	 * "file:/app/lib.jar!/x/MORE-en.resources" the jar is "/app/lib.jar" and the prefix is
	 * "x/MORE", so entry "x/MORE-de.resources" adds "de". Any exception, such as a missing
	 * resource or a path without '!', leaves the list as it was.
	 */
	private void scanLanguageJars(Class resourceClass, String resourceName) {
		JarFile jar = null;
		try {
			URL languageFileURL = resourceClass.getResource(resourceName + "-en.resources");
			String jarName = languageFileURL.getPath().substring(5, languageFileURL.getPath().indexOf("!"));
			String baseLanguagePath = languageFileURL.getPath().substring(5).replace(jarName+"!/", "").replace("-en.resources", "");
			
			jar = new JarFile( URLDecoder.decode(jarName, "UTF-8") );
			Enumeration<JarEntry> entries = jar.entries();
			while(entries.hasMoreElements()) {
				String fullName = entries.nextElement().getName();
				if(fullName.startsWith(baseLanguagePath) && fullName.endsWith(".resources")) {
					String language = fullName.replace(baseLanguagePath + "-", "").replace(".resources", "");
					if(!languages.contains(language)) {
						languages.add(language);
					}
				}
			}
			
        } catch (Exception e) {
		} finally {
			if(jar != null) {
				try {
					jar.close();
				} catch(IOException ex) {
				}
			}
		}
	}
	
    /**
     * A file that getResourceAsStream cannot find gives a null stream, so the reader constructor
     * throws and that language is skipped.
     */
    private void loadResourceFiles(Class resourceClass, String resourceName) {
    	String[] languages = getLanguageArray();

		for(int i = 0; i < languages.length; i++) {
			String fileName = resourceName + "-" + languages[i] + ".resources";
			try {
				InputStream in = resourceClass.getResourceAsStream(fileName);
				loadResourceFile(fileName, new InputStreamReader(in, "UTF-8"));
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Returns null for a null or empty key. The rules are copied so that the language default
	 * written by findBestMatch does not reach the caller's map.
	 */
	public static Dictionary2 findResource(String key, Dictionary2 rules, Object caller) {
		Dictionary2 found = null;
		if(StringUtils.isNullOrEmpty(key)) {
		} else {
			if(rules == null) {
				rules = new Hashtable();
			} else {
				rules = DataUtil.copyMap(rules);
			}
			found = instance.findBestMatch(key, rules, caller);
		}
		return found;
	}
	
	/**
	 * Returns "" for a null key and the key itself when nothing is found. A missing "type" is
	 * written into the caller's own map before findResource copies it.
	 */
	public static String getText(String key, Dictionary2 rules, Object caller) {
		String text;
		if(key == null) {
			text = "";
		} else {
			if(rules == null) {
				rules = new Hashtable();
			}
			if(StringUtils.isNullOrEmpty((String)rules.get("type"))) {
				rules.put("type", "text");
			}
			Dictionary2 found = findResource(key, rules, caller);
			if(found != null) {
				text = (String) found.get("textData");
			} else {
				text = key;
			}
		}
		return text;
	}
	
	/**
	 * Records from lookupFallback carry only textData, so when such a record is the match this
	 * returns null.
	 */
	public static byte[] getImageData(String key, Dictionary2 rules, Object caller) {
		if(rules == null) {
			rules = new Hashtable();
		}
		if(StringUtils.isNullOrEmpty((String)rules.get("type"))) {
			rules.put("type", "image");
		}
		Dictionary2 found = findResource(key, rules, caller);
		return found == null ? null : (byte[]) found.get("binaryData");
	}
	
	public static boolean isLanguageSupported(String language) {
		return instance.languages.contains(language);
	}
	
	public static String resolveKey(String key) {
		return instance.mapKey(key);
	}
	
	// -- overrides --
	protected String mapKey(String key) {
		return key;
	}
	
	protected Sequence queryCandidates(String nameTableName, Dictionary2 resourceQueryRecord, Object caller) {
		return null;
	}
	
	/**
	 * Keeps the first candidate with the highest score. Because the comparison is strict and
	 * starts at -1, candidates scoring -1 never win and ties keep the earlier candidate. When
	 * nothing wins, including when queryCandidates returns null as it does here, the loaded tables
	 * are searched.
	 */
	protected Dictionary2 findBestMatch(String key, Dictionary2 rules, Object caller) {
		if(StringUtils.isNullOrEmpty((String)rules.get("language"))) {
			rules.put("language", defaultLanguage);
		}
		Dictionary2 found = null;
		int score = -1;
		
		Sequence candidates = queryCandidates(key, rules, caller);
		
		if (candidates != null) {
			for(int i = 0; i < candidates.count(); i++) {
				Dictionary2 candidate = (Dictionary2) candidates.get(i);
				int candidate_score = matchScore(candidate, rules, caller);
				if(candidate_score > score) {
					found = candidate;
					score = candidate_score;
				}
			}
		} else {
			found = null;
		}
		if(found == null) {
			found = instance.lookupFallback(key, (String)rules.get("language"));
		}
		return found;
	}
	
	/**
	 * Returns false when either side is null; otherwise it compares against the rule value's
	 * toString, so an Integer rule of 2 matches the value "2".
	 */
	protected boolean matches(String key, String value, Dictionary2 rules, Object caller) {
		Object ruleValue = rules.get(key);
		return ruleValue == null || value == null ? false : value.equals(ruleValue.toString()) ;
	}
}
