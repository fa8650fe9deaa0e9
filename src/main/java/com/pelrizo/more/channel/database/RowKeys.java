package com.pelrizo.more.channel.database;

public class RowKeys
{
  public String title;
  public String key;
  public String parentKey;
  public String altKey;
  /**
   * Tied to the SmartTheme passed at construction; fixed afterwards.
   */
  final SmartTheme owner;

  public RowKeys(SmartTheme owner)
  {
    this.owner = owner;
  }
}
