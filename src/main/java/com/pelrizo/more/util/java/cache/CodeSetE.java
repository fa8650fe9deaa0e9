/*
 * Holds two ten-digit codes absent from CodeMap's pairs and keeps the given CodeMap.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetE {

	public final static String code147 = "0000000147";
	public final static String code148 = "0000000148";
	
	final CodeMap table;
	
	public CodeSetE(CodeMap table) {
		this.table = table;
	}
}
