package com.pelrizo.more.channel.database;

public class Placeholder
{
  /**
   * Holds only the LayoutDefinition given at construction; there are no other fields.
   */
  final LayoutDefinition owner;

  public Placeholder(LayoutDefinition owner)
  {
    this.owner = owner;
  }
}
