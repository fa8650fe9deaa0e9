package com.pelrizo.more.channel.database;

public class RowKeys
{
  public String title;
  public String key;
  public String parentKey;
  public String altKey;
  /**
   * Tied to the LayoutDefinition passed at construction; fixed afterwards.
   */
  final LayoutDefinition owner;

  public RowKeys(LayoutDefinition owner)
  {
    this.owner = owner;
  }
}
