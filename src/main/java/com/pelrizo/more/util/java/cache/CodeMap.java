/*
 * Translates between public codes and internal codes through two static tables built from one
 * fixed list of pairs. putCodePair writes each pair into both tables: forward from public to
 * internal, and reverse from internal to public. Neither table is filled until the first lookup,
 * when forwardCode or reverseCode calls loadCodes because its table reports a count of zero. Since
 * loadCodes fills both tables, the other lookup then finds its table already loaded.
 */
package com.pelrizo.more.util.java.cache;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;

public class CodeMap {
    private static final Dictionary2 forwardMap = new Hashtable();
    private static final Dictionary2 reverseMap = new Hashtable();

    /**
     * Each call adds one entry to each table, so the two tables stay inverse for codes that occur
     * in only one pair.
     */
    private static void putCodePair(String publicCode, String internalCode) {
    	forwardMap.put(publicCode, internalCode);
    	reverseMap.put(internalCode, publicCode);
    }
    
    /**
     * Most pairs follow a fixed offset. Public 0000000067 maps to internal 0000000004, and each
     * next public code maps to the next internal code, up to 0000000129 to 0000000066. Public
     * 0000000104 is absent, and 0000001019 takes its place, mapping to 0000000041.
     */
    private static void loadCodes() {
    	
	  putCodePair("0000000067", "0000000004");
	  putCodePair("0000000068", "0000000005");
	  putCodePair("0000000069", "0000000006");
	  putCodePair("0000000070", "0000000007");
	  putCodePair("0000000071", "0000000008");
	  putCodePair("0000000072", "0000000009");
	  putCodePair("0000000073", "0000000010");
	  putCodePair("0000000074", "0000000011");
	  putCodePair("0000000075", "0000000012");
	  putCodePair("0000000076", "0000000013");
	  putCodePair("0000000077", "0000000014");
	  putCodePair("0000000078", "0000000015");
	  putCodePair("0000000079", "0000000016");
	  putCodePair("0000000080", "0000000017");
	  putCodePair("0000000081", "0000000018");
	  putCodePair("0000000082", "0000000019");
	  putCodePair("0000000083", "0000000020");
	  putCodePair("0000000084", "0000000021");
	  putCodePair("0000000085", "0000000022");
	  putCodePair("0000000086", "0000000023");
	  putCodePair("0000000087", "0000000024");
	  putCodePair("0000000088", "0000000025");
	  putCodePair("0000000089", "0000000026");
	  putCodePair("0000000090", "0000000027");
	  putCodePair("0000000091", "0000000028");
	  putCodePair("0000000092", "0000000029");
	  putCodePair("0000000093", "0000000030");
	  putCodePair("0000000094", "0000000031");
	  putCodePair("0000000095", "0000000032");
	  putCodePair("0000000096", "0000000033");
	  putCodePair("0000000097", "0000000034");
	  putCodePair("0000000098", "0000000035");
	  putCodePair("0000000099", "0000000036");
	  putCodePair("0000000100", "0000000037");
	  putCodePair("0000000101", "0000000038");
	  putCodePair("0000000102", "0000000039");
	  putCodePair("0000000103", "0000000040");
	  putCodePair("0000001019", "0000000041");
	  putCodePair("0000000105", "0000000042");
	  putCodePair("0000000106", "0000000043");
	  putCodePair("0000000107", "0000000044");
	  putCodePair("0000000108", "0000000045");
	  putCodePair("0000000109", "0000000046");
	  putCodePair("0000000110", "0000000047");
	  putCodePair("0000000111", "0000000048");
	  putCodePair("0000000112", "0000000049");
	  putCodePair("0000000113", "0000000050");
	  putCodePair("0000000114", "0000000051");
	  putCodePair("0000000115", "0000000052");
	  putCodePair("0000000116", "0000000053");
	  putCodePair("0000000117", "0000000054");
	  putCodePair("0000000118", "0000000055");
	  putCodePair("0000000119", "0000000056");
	  putCodePair("0000000120", "0000000057");
	  putCodePair("0000000121", "0000000058");
	  putCodePair("0000000122", "0000000059");
	  putCodePair("0000000123", "0000000060");
	  putCodePair("0000000124", "0000000061");
	  putCodePair("0000000125", "0000000062");
	  putCodePair("0000000126", "0000000063");
	  putCodePair("0000000127", "0000000064");
	  putCodePair("0000000128", "0000000065");
	  putCodePair("0000000129", "0000000066");
	  // Three public codes, 0000000068, 0000001017 and 0000001018, share internal 0000000005, so
	  // forwardCode gives 0000000005 for each. The reverse table holds only one public code for
	  // that key, and which one remains depends on how Hashtable.put treats an existing key.
	  putCodePair("0000001017", "0000000005");
	  putCodePair("0000001018", "0000000005");
    }
    
    /**
     * Example: forwardCode("0000000087") returns "0000000024". An unknown code yields whatever
     * Hashtable.get returns for a missing key.
     */
    public static String forwardCode(String publicCode) {
    	if (forwardMap.count() == 0) {
    		loadCodes();
    	}
        return (String) forwardMap.get(publicCode);
    }
    
    /**
     * Example: reverseCode("0000000004") returns "0000000067", the public code paired with it in
     * loadCodes.
     */
    public static String reverseCode(String internalCode) {
    	if (reverseMap.count() == 0) {
    		loadCodes();
    	}
        return (String) reverseMap.get(internalCode);
    }
}
