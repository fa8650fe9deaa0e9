/*
 * Integer OFF (0) and ON (1) codes; an instance only holds its FormField.
 */
package com.pelrizo.more.channel.field;

public class ToggleMode {
  public static final int OFF = 0;
  public static final int ON = 1;
  final FormField owner;

  public ToggleMode(FormField owner) {
     this.owner = owner;
  }
}
