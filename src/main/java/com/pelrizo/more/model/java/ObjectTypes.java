/*
 * Holds object type names as public string constants, plus a package-private Context2 set by the
 * constructor. The casing is mixed, with some values lowercase and some capitalized. Matching with
 * equals is case-sensitive, so each constant must be used exactly as written.
 */
package com.pelrizo.more.model.java;

public class ObjectTypes {

	/**
	 * FLOW is "flow" while FLOW_TYPE is "Flow". They are different keys, though equalsIgnoreCase
	 * would treat them as one.
	 */
	public final static String FLOW = "flow";
	public final static String LANGUAGE = "language";
	public final static String SOLUTION = "solution";
	public final static String PROPERTY = "property";
	public final static String CHANNEL = "channel";
	
	public final static String PERMISSION = "Permission";
	public final static String LOGIN = "Login";
	public final static String HOOK = "Hook";
	public final static String HOOK_ARG = "HookArg";
	public final static String UI_RESOURCE = "uiResource";
	/**
	 * UI_RESOURCE_DEFINITION, DOCUMENT and ATTACHMENT hold the same strings as the matching
	 * SettingKeys constants.
	 */
	public final static String UI_RESOURCE_DEFINITION = "uiResourceDefinition";
	public final static String RESOURCE_TRANSLATION = "resourceTranslation";
	public final static String ACTIVATION_KEY = "activationKey";
	public final static String DOCUMENT = "document";
	
	public final static String DEVICE_INFO = "DeviceInfo";
	public final static String CFG_PROPS = "CfgProps";
	public final static String SYNC_CONTROL = "syncControl";
	public final static String USER_ORGUNIT = "UserOrgunit";
	public final static String USER_GROUP = "UserGroup";
	public final static String PENDING_OPERATIONS = "PendingOperations";
	public final static String DOCUMENT_CODE_COUNTERS = "DocumentCodeCounters";
	public final static String DOCUMENT_CODE_AUTO_DEPENDENCIES = "DocumentCodeAutoDependencies";
	public final static String DOCUMENT_CODE = "DocumentCode";
	public final static String DOCUMENT_CODE_NODE = "DocumentCodeNode";
	public final static String PRINTER = "Printer";
	public final static String PRINTER_USER = "PrinterUser";
	
	public final static String ATTACHMENT = "attachment";
	
	public final static String ATTRIBUTE = "Attribute";
	public final static String ANALYTICS = "Analytics";
	public final static String DOCUMENT_CODE_AUTO = "DocumentCodeAuto";
	
	/**
	 * ENTITY, LINK, MODULE, INDEX, SESSION and ATTRIBUTE are capitalized here, while EntityLinks
	 * holds the lowercase forms, so the two sets do not match under equals.
	 */
	public final static String ENTITY = "Entity";
	/**
	 * DATASOURCE is lowercase among capitalized neighbours and equals EntityLinks.DATASOURCE.
	 */
	public final static String DATASOURCE = "datasource";
	public final static String FLOW_TYPE = "Flow";
	public final static String FLOW_GROUP = "FlowGroup";
	public final static String ORG_UNIT = "OrgUnit";
	public final static String PROCESS = "Process";
	public final static String GROUP = "Group";
	public final static String APP_USER = "AppUser";
	public final static String RUNLEVEL = "runlevel";
	
	public final static String FIELD = "Field";
	
	public final static String INDEX = "Index";
	public final static String INDEX_ATTRIBUTE = "IndexAttribute";
	public final static String KERNEL = "Kernel";
	public final static String KERNEL_HISTORY = "KernelHistory";
	public final static String LAST_UPDATE = "LastUpdate";
	public final static String LINK = "Link";
	public final static String MODULE = "Module";
	public final static String NOTIFICATION = "Notification";
	public final static String SESSION = "Session";
	public final static String TYPE = "Type";
	public final static String USER_DEVICE = "UserDevice";
	public final static String USER_SECURITY = "UserSecurity";
	public final static String USER_SETTING = "UserSetting";
	public final static String VIRTUAL_ATTRIBUTE = "VirtualAttribute";
	public final static String SYNC_LOG = "syncLog";

	/**
	 * The static strings are compile-time constants inlined into their callers, so changing one
	 * needs those callers recompiled; source plays no part in them.
	 */
	final Context2 source;

	public ObjectTypes(Context2 source) {
		this.source = source;
	}

}
