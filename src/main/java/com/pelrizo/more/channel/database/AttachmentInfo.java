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
   * Tied to the LayoutDefinition passed at construction; fixed afterwards.
   */
  final LayoutDefinition owner;

  public AttachmentInfo(LayoutDefinition owner)
  {
    this.owner = owner;
  }
}
