package com.pelrizo.more.channel.database;

public class ColumnNames
{
  public String label;
  public String description;
  public String hint;
  public String format;
  public String unit;
  /**
   * Tied to the LayoutDefinition passed at construction; fixed afterwards.
   */
  final LayoutDefinition owner;

  public ColumnNames(LayoutDefinition owner)
  {
    this.owner = owner;
  }
}
