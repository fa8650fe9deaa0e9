/*
 * String codes for each kind of model node. ModelStore uses them as the keys of its per-kind
 * tables and as the kind argument of findNode and forward.
 */
package com.pelrizo.more.model.java;

public class NodeKinds {
  public static final String ACTION = "A";
  public static final String ENTITY = "E";
  public static final String FLOW = "F";
  public static final String FLOW_GROUP = "FG";
  public static final String PROCESS = "P";
  public static final String FIELD = "Fld";
  public static final String MODULE = "M";
  public static final String VARIABLE = "VA";
  public static final String SOLUTION = "S";
  public static final String PROPERTY = "Prop";
  final Node node;
  public static final String DATA_SOURCE = "DS";

  public NodeKinds(Node n) {
    node = n;
  }

}
