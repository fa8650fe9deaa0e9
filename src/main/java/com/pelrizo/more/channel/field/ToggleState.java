/*
 * Integer OFF (0) and ON (1) state codes; an instance only stores its FormField.
 */
package com.pelrizo.more.channel.field;

public class ToggleState {
  public static final int OFF = 0;
  public static final int ON = 1;
  final FormField owner;

  public ToggleState(FormField owner) {
     this.owner = owner;
  }
}
