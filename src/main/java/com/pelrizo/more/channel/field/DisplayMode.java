/*
 * Integer display mode codes from NONE (0) to HIDDEN (5); an instance only stores the FormField it
 * belongs to.
 */
package com.pelrizo.more.channel.field;

public class DisplayMode {
  public static final int NONE = 0;
  public static final int NORMAL = 1;
  public static final int PINNED = 2;
  public static final int SELECTED = 3;
  public static final int EXPANDED = 4;
  public static final int HIDDEN = 5;
  final FormField owner;

  public DisplayMode(FormField owner) {
     this.owner = owner;
  }
}
