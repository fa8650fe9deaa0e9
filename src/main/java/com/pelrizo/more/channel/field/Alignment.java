/*
 * Integer alignment codes from DEFAULT (0) to CENTER (6); an instance only keeps the FormField it
 * was created for.
 */
package com.pelrizo.more.channel.field;

public class Alignment {
  public static final int DEFAULT = 0;
  public static final int LEFT = 1;
  public static final int TOP = 2;
  public static final int RIGHT = 3;
  public static final int BOTTOM = 4;
  public static final int HIDDEN = 5;
  public static final int CENTER = 6;
  final FormField owner;

  public Alignment(FormField owner) {
     this.owner = owner;
  }
}
