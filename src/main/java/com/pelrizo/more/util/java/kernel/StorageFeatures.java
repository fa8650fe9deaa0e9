package com.pelrizo.more.util.java.kernel;

/**
 * Storage feature tokens
 */
public class StorageFeatures {

	/**
	 * Storage engine: sqlite
	 */
	public static final Token SQLITE = new Token("sqlite");

	/**
	 * Storage engine: sqlcipher
	 */
	public static final Token SQLCIPHER = new Token("sqlcipher");
	
	/**
	 * Wear storage
	 */
	public static final Token WEAR = new Token("wear");	
}
