/*
 * Answers SQL column metadata requests by asking the DatabaseChannel passed in as userData. Every
 * method casts userData, so it must be a DatabaseChannel.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.query.DbListener;

import java.util.Enumeration;

/**
 * Table listener used to map metadata (attribute columns) used in SQL
 * statements.
 */
public class RecordAdapter extends DbListener
{
  @Override
  public Dictionary2 getColumnTypes(String name, Object userData)
  {
    DatabaseChannel db = (DatabaseChannel) userData;
    return db.getAttributeTypes(name);
  }

  @Override
  public Dictionary2 getSelectMap(String name, Object userData)
  {
    // Each attribute maps to a name/type pair, e.g. key code gives {"code", its type}, so the
    // column name is the attribute name itself.
    Dictionary2 map = new Hashtable();
    DatabaseChannel db = (DatabaseChannel) userData;
    Dictionary2 typeMap = db.getAttributeTypes(name);
    for (Enumeration iter = typeMap.keys(); iter.hasMoreElements();)
    {
      String key = (String) iter.nextElement();
      map.put(key ,new String[]{key, (String) typeMap.get(key)});
    }
    return map;
  }

  @Override
  public String getColumnName(String entityName, String aliasOrName, Object userData)
  {
    DatabaseChannel db = (DatabaseChannel) userData;
    return db.resolveAttributeName(entityName, aliasOrName);
  }
}
