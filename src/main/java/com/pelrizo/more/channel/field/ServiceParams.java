package com.pelrizo.more.channel.field;

/**
 * String keys for a service call's parameters: the entity and its key, input name and value,
 * return name, scope and value, and allowSync. Each value equals its key text, and an instance
 * only holds the FlowForm given.
 */
public class ServiceParams {
  public static final String ENTITY = "entity";
  public static final String RETURN_NAME = "returnName";
  public static final String RETURN_SCOPE = "returnScope";
  public static final String ALLOW_SYNC = "allowSync";
  public static final String ENTITY_KEY = "entityKey";
  public static final String INPUT_VALUE = "inputValue";
  public static final String INPUT_NAME = "inputName";
  public static final String RETURN_VALUE = "returnValue";
  final FlowForm provider;

  public ServiceParams(FlowForm provider) {
     this.provider = provider;
  }
}
