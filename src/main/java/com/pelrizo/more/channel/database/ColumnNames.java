package com.pelrizo.more.channel.database;

public class ColumnNames
{
  public String label;
  public String description;
  public String hint;
  public String format;
  public String unit;
  /**
   * Tied to the SmartTheme passed at construction; fixed afterwards.
   */
  final SmartTheme owner;

  public ColumnNames(SmartTheme owner)
  {
    this.owner = owner;
  }
}
