/*
 * Computes an MD5 digest with java.security.MessageDigest into a new 16-byte array, returning null
 * when the algorithm cannot be obtained or the final digest call throws.
 */
package com.pelrizo.java.util;

import java.security.MessageDigest;

class Md5Helper {
    
    private Md5Helper() { }
    
    public static byte[] digest(byte[] input) {
    	byte[] result = null;
    	MessageDigest md5;
    	try {
    		md5 = MessageDigest.getInstance("MD5");
    	} catch (Exception e) {
    		return result;
    	}
    	
    	result = new byte[16];
    	md5.update(input, 0, input.length);
    	try {
    		md5.digest(result, 0, result.length);
    	} catch (Exception e) {
    		result = null;
    	}
    	
    	return result;
    }
    
}
