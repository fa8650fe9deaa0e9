package com.pelrizo.more.channel.database;

public class Placeholder
{
  /**
   * Holds only the SmartTheme given at construction; there are no other fields.
   */
  final SmartTheme owner;

  public Placeholder(SmartTheme owner)
  {
    this.owner = owner;
  }
}
