/*
 * String codes for the kinds of edges that ModelStore passes to addEdge and forward when it links
 * model nodes.
 */
package com.pelrizo.more.model.java;

public class EdgeTypes {
  public static final String LINK_CHILD = "C";
  public static final String LINK_REFERENCE = "R";
  public static final String LINK_SOURCE = "S";
  public static final String LINK_PROCESS = "I";

  final Node node;

  public EdgeTypes(Node n) {
    node = n;
  }

}
