/*
 * Holds field name strings as public static constants and keeps the Context2 given to the
 * constructor. The constants are compile-time values that Java inlines into every class that uses
 * them, so changing a value needs those classes recompiled. Matching with equals is
 * case-sensitive, so case differences between the constants here and in the sibling classes make
 * them separate keys.
 */
package com.pelrizo.more.model.java;

public class FieldNames {

	/**
	 * Most values are camelCase, so a key must be spelled exactly as written here to match.
	 */
	public final static String EDITABLE = "editable";
	public final static String LABEL_STYLE_TYPE = "labelStyleType";
	public final static String POS_X = "posX";
	public final static String POS_Y = "posY";
	public final static String SIZE_X = "sizeX";
	public final static String SIZE_Y = "sizeY";
	public final static String PARENT = "parent";
	public final static String REF_TYPE = "refType";
	public final static String REF_VALUE = "refValue";
	public final static String REF_ENTITY = "refEntity";
	public final static String REF_ATTRIBUTE = "refAttribute";
	public final static String CODE_FIELD = "codeField";
	/**
	 * This is the same string as EntityLinks.ENTITY but not ObjectTypes.ENTITY, which is
	 * capitalized.
	 */
	public final static String ENTITY = "entity";
	public final static String SIZE = "size";
	public final static String REQUIRED = "required";
	public final static String TYPE_CODE = "typeCode";
	public final static String FLOW_CODE = "flowCode";
	/**
	 * ATTACH_FILE_NAME is all lowercase unlike its camelCase neighbours, so "attachFileName" would
	 * not match it.
	 */
	public final static String ATTACH_FILE_NAME = "attachfilename";
	public final static String PASSWORD = "password";
	public final static String GLYPH = "glyph";
	
	public final static String CODE_TABLE = "codeTable";
	public final static String ENTITY_TYPE_CODE = "entityTypeCode";
	public final static String MODULE_CODE = "moduleCode";

	public final static String DATABASE = "database";
	public final static String DB_TABLE = "dbTable";
	public final static String DATA_SOURCE_CODE = "dataSourceCode";
	public final static String SOLUTION_CODE = "solutionCode";
	public final static String ZERO = "zero";
	public final static String USER_CODE = "userCode";
	public final static String ORGUNIT_CODE = "orgunitCode";
	public final static String USER_GROUP_CODE = "userGroupCode";
	/**
	 * ADMINISTRATOR and ADMIN, further down, hold different strings and are separate keys.
	 */
	public final static String ADMINISTRATOR = "administrator";
	public final static String PROCESS_TYPE_CODE = "processTypeCode";
	public final static String PROCESS_CODE = "processCode";
	public final static String ENTITY_TYPE = "entityType";
	public final static String FINISH = "finish";
	public final static String FLOW_TYPE_CODE = "flowTypeCode";
	public final static String FORM_CODE = "formCode";
	public final static String GROUP_CODE = "groupCode";
	public final static String LVERSION = "lversion";
	public final static String OVERSION = "oversion";
	public final static String POS_TYPE = "posType";
	public final static String PROPERTY_SCOPE = "propertyScope";
	public final static String PROPERTY_TYPE = "propertyType";
	public final static String START = "start";
	
	public final static String DB_FIELD = "dbField";
	public final static String DATA_TYPE = "dataType";
	public final static String DATA_SIZE = "dataSize";
	public final static String PLATFORM_FIELD = "platformField";
	/**
	 * SOLUTION equals both EntityLinks.SOLUTION and ObjectTypes.SOLUTION.
	 */
	public final static String SOLUTION = "solution";
	public final static String UPDATE_TYPE = "updateType";
	public final static String SOURCE_FORM = "sourceForm";
	public final static String SOURCE_FIELD = "sourceField";
	/**
	 * CREATE_DATE is "createdate" and CREATION_DATE is "creationDate": two distinct keys that
	 * differ in both wording and case.
	 */
	public final static String CREATE_DATE = "createdate";
	
	public final static String DEFINITION = "definition";
	public final static String CHANNEL_CODE = "channelCode";
	public final static String USER = "user";
	public final static String TIMESTAMP = "timestamp";
	public final static String DURATION = "duration";
	public final static String SUBJECT_CODE = "subjectCode";
	public final static String SUBJECT_TYPE = "subjectType";
	public final static String CONTROL = "control";
	
	public final static String LANGUAGE_CODE = "languageCode";
	public final static String BINARY = "binary";
	
	public final static String CLASSIFICATION_KEYS = "classificationKeys";
	public final static String CLASSIFICATION_VALUES = "classificationValues";
	public final static String BINARY_DATA = "binaryData";
	public final static String TEXT_DATA = "textData";

	public final static String ACTIVE = "active";
	public final static String EMAIL_ADDRESS = "emailAddress";
	public final static String ENTITY_FIELD_CODE = "entityFieldCode";
	/**
	 * LOGIN is lowercase, while ObjectTypes.LOGIN is "Login", so the two do not match under
	 * equals.
	 */
	public final static String LOGIN = "login";
	public final static String ADMIN = "admin";
	public final static String LAST_LOGIN = "lastLogin";
	public final static String USER_NAME = "userName";
	
	public final static String NEXT_VALUE = "nextValue";
	public final static String WIDTH = "width";

	public final static String ID = "id";
	public final static String STATE = "state";
	public final static String ORDER = "order";
	/**
	 * This equals EntityLinks.ORGUNIT, while ObjectTypes.ORG_UNIT is a different, capitalized
	 * string.
	 */
	public final static String ORGUNIT = "orgunit";
	public final static String CREATED_BY = "createdBy";
	public final static String CREATION_DATE = "creationDate";
	public final static String UPDATED_BY = "updatedBy";
	public final static String UPDATE_DATE = "updateDate";
	
	public final static String UI_RESOURCE_CODE = "uiResourceCode";
	public final static String EXTERNAL_ID = "externalId";
	public final static String RESOURCE_CODE = "resourceCode";
	public final static String RESOURCE_TYPE = "resourceType";
	
	/**
	 * PROPERTY equals ObjectTypes.PROPERTY.
	 */
	public final static String PROPERTY = "property";
	public final static String ARGUMENT = "argument";
	public final static String PROPERTY_VALUE = "propertyValue";
	public final static String NUMERIC_ID = "numericId";
	/**
	 * CHANNEL, INDEX and SESSION hold the same lowercase strings as their EntityLinks
	 * counterparts. ObjectTypes spells INDEX and SESSION capitalized but keeps CHANNEL lowercase.
	 */
	public final static String CHANNEL = "channel";
	public final static String UNIQUE = "unique";
	public final static String INDEX = "index";
	public final static String SESSION = "session";
	
	public final static String ENTITY_CODE = "entityCode";
	/**
	 * ATTRIBUTE matches EntityLinks.ATTRIBUTE but not ObjectTypes.ATTRIBUTE, which is "Attribute".
	 */
	public final static String ATTRIBUTE = "attribute";
	
	/**
	 * These lowercase-named constants hold values equal to their names. group, process and type
	 * also appear with the same values in EntityLinks.
	 */
	public final static String code = "code";
	public final static String description = "description";
	public final static String group = "group";
	public final static String key = "key";
	public final static String name = "name";
	public final static String process = "process";
	public final static String type = "type";
	public final static String value = "value";
	public final static String version = "version";

	/**
	 * source is final and package-private and is set once by the constructor; the static constants
	 * above can be reached without any instance.
	 */
	final Context2 source;

	public FieldNames(Context2 source) {
		this.source = source;
	}

}
