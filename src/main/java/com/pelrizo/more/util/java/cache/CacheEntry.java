/*
 * Holds one cached item: a name, a MIME type, raw bytes and a hash string, all fixed at
 * construction. It converts to and from a Hashtable using the keys "name", "mimeType", "data" and
 * "hash". When no hash is given, the three-argument constructor computes one by running the bytes
 * through a shared MD5 digester and turning the digest into a string with StringUtils. hasSameData
 * compares the byte arrays element by element and ignores the stored hash.
 */
package com.pelrizo.more.util.java.cache;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Md5Digest;
import com.pelrizo.more.util.java.StringUtils;

public class CacheEntry {

    private final String name;   
    private final String mimeType;
    private final String hash;
    private final byte[] data;
    /**
     * One digester serves every instance, so each hash-computing constructor call goes through
     * this same object.
     */
    private static final Md5Digest digester = Md5Digest.newInstance();
    
    /**
     * Reads the four values under the same keys that toHashtable writes, so a round trip keeps all
     * four fields. A value of another type fails the cast with ClassCastException.
     */
    public CacheEntry(Hashtable values2) {
        this.name = (String) values2.get("name");
        this.mimeType = (String) values2.get("mimeType");
        this.data = (byte[]) values2.get("data");
        this.hash = (String) values2.get("hash");
    }
    
    public CacheEntry(CacheEntry e) {
       this(e.getName(), e.getMimeType(), e.getData(), e.getHash());
    }
    
    /**
     * Derives the hash from data before handing all four values to the full constructor.
     */
    public CacheEntry(String name, String mimeType, byte[] data) {
       this(name, mimeType, data, StringUtils.bytesToString(digester.digest(data)));
    }
    
    public CacheEntry(String name, String mimeType, byte[] data, String hash) {
        this.name = name;
        this.mimeType = mimeType;
        this.data = data;
        this.hash = hash;
    }
  
    public boolean hasSameData(CacheEntry other) {
        boolean match = false;
        // Gives false when other or its data is null, or when the lengths differ. This entry's own
        // data must be non-null, since data.length is read.
        if (other != null && other.data != null && data.length == other.data.length) {
            match = true;
        	for (int i = 0; i < data.length; i++) {
        		if (data[i] != other.data[i]) {
        			match = false;
        			break;
        		}
        	}
        }
    	return match;
    }
       
    public String getHash() {
    	return hash;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Writes the same four keys that the Hashtable constructor reads back.
     */
    public Dictionary2 toHashtable() {
        Dictionary2 dict2 = new com.pelrizo.java.util.Hashtable();
        dict2.put("name", name);
        dict2.put("mimeType", mimeType);
        dict2.put("data", data);
        dict2.put("hash", hash);
        return dict2;
    }
    
    public byte[] getData() {
        return data;
    }
}
