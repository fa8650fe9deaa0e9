/*
 * Integer codes for create, retrieve, update and delete; an instance only holds its FlowForm.
 */
package com.pelrizo.more.channel.field;

public class ChangeType {
  public static final int CREATE = 0;
  public static final int DELETE = 3;
  public static final int UPDATE = 2;
  public static final int RETRIEVE = 1;
  final FlowForm provider;

  public ChangeType(FlowForm provider) {
     this.provider = provider;
  }
}
