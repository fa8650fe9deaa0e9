/*
 * Three string kind codes as constants; an instance only holds the FormField passed in.
 */
package com.pelrizo.more.channel.field;

public class ElementKinds {
  public static final String FIRST_KIND = "0000000140";
  public static final String SECOND_KIND = "0000000141";
  public static final String THIRD_KIND = "0000000142";
  final FormField owner;

  public ElementKinds(FormField owner) {
     this.owner = owner;
  }
}
