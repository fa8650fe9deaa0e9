package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.Dictionary2;

public class AttachmentInfo
{
  public String name;
  public String code;
  public String type;
  public String url;
  public Dictionary2 attributes;
  /**
   * Tied to the SmartTheme passed at construction; fixed afterwards.
   */
  final SmartTheme owner;

  public AttachmentInfo(SmartTheme owner)
  {
    this.owner = owner;
  }
}
