/*
 * Holds a set of lowercase string keys as public static constants, plus a package-private Context2
 * that the constructor stores. The constants are static, so they don't depend on that instance.
 */
package com.pelrizo.more.model.java;

public class EntityLinks {

	/**
	 * FLOW, SOLUTION and CHANNEL equal the ObjectTypes constants of the same names, so equals
	 * cannot tell which class supplied them.
	 */
	public final static String FLOW = "flow";
	public final static String ENTITY = "entity";
	public final static String SOLUTION = "solution";
	public final static String ORGUNIT = "orgunit";
	public final static String CHANNEL = "channel";
	public final static String INDEX = "index";
	public final static String SESSION = "session";
	public final static String DATASOURCE = "datasource";
	public final static String LINK = "link";
	/**
	 * PROCESS_ENTITY is "processEntity" and PROC_ENTITY is "procentity": two different strings,
	 * not aliases.
	 */
	public final static String PROCESS_ENTITY = "processEntity";
	public final static String ORGUNIT_LNK = "orgunitlnk";
	public final static String UI_RES = "uires";
	public final static String UI_RES_DEF = "uiresdef";
	public final static String USER_GROUP = "usergroup";
	public final static String USR_ORGUNIT = "usrorgunit";
	public final static String USR_USR_GRP = "usrusrgrp";
	public final static String ATTACH = "attach";
	public final static String FIELD = "field";
	public final static String INDEX_ATTR = "indexattr";
	public final static String MODULE = "module";
	public final static String USERS = "users";
	public final static String VATTRIBUTE = "vattribute";
	public final static String FLOW_GROUP = "flowgroup";
	public final static String FLOW_CHAN = "flowchan";
	public final static String PROP = "prop";
	public final static String PROP_TYPE = "proptype";
	public final static String PROC_ENTITY = "procentity";
	public final static String ATTRIBUTE = "attribute";
	/**
	 * These three have lowercase names and hold the same values as the same-named FieldNames
	 * constants.
	 */
	public final static String group = "group";
	public final static String process = "process";
	public final static String type = "type";

	final Context2 source;

	public EntityLinks(Context2 source) {
		this.source = source;
	}

}
