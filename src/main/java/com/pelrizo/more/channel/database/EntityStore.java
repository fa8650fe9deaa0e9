package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.model.java.ModelStore;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Database channel over the entity tables.
 */
public class EntityStore extends DatabaseChannel
{
  private static final Logger log = new Logger();

  /** Table column list cache map. */
  private static final Dictionary2 schemaCache = new Hashtable();

  public EntityStore(KernelChannel channel)
  {
    super(channel);
  }
  
  public EntityStore(ModelStore model)
  {
    // Builds the store without a channel, then sets the model used by countRecordsByEntity.
    this((KernelChannel) null);
    this.model = model;
  }
  
  @Override
  public int updateWhere(String entity, Dictionary2 map, QueryRules rules)
  {
    // Remove key if exists in this update request.
    map.remove(getKeyAttribute(entity));
    return updateRecord(entity, map, rules);
  }

  @Override
  public int insertRows(String tableName, Sequence attributes, Sequence ids, Sequence rows)
  {
    return updateRecords(tableName, attributes, ids, rows);
  }

  @Override
  protected Dictionary2 checkUniqueness(String tableName, String sequenceName, Sequence ids, Sequence rows, QueryRules rules)
  {
    // This store performs no uniqueness check.
    return null;
  }

  @Override
  public Sequence findWhere(String entity, QueryRules rules)
  {
    return readRecords(entity, rules);
  }
  
  /**
   * Retrieves a map associating the entity name (key) with number of records
   * for each entity (value) matching the version/state filter.
   */
  public Dictionary2 countRecordsByEntity()
  {
    QueryRules rules = new QueryRules();
    FilterList list = new FilterList(1); //$NON-NLS-1$
    // Matches records whose oversion differs from lversion and whose state is "0".
    list.add("oversion", ComparisonType.ATTRIBUTE_NOT_EQUAL, "lversion");
    list.add("state", ComparisonType.VALUE_EQUAL, "0");
    rules.add(list);
    Dictionary2 map = new Hashtable();
    Sequence entities = model.getAllEntities(null);
    for (int idx=0; idx<entities.count(); idx++)
    {
      String entity = (String) ((Dictionary2)entities.get(idx)).get("name"); //$NON-NLS-1$
      // These entities are never counted.
      if (!entity.equals("autocounter") && !entity.equals("document") //$NON-NLS-1$  //$NON-NLS-2$  
          && !entity.equals("setting") && !entity.equals("uiResourceDefinition"))  //$NON-NLS-1$  //$NON-NLS-2$
      {
        int count = countRecords(entity, rules, false);
        // Entities with no matching records are left out, so a missing entry means zero.
        if (count>0)
        {
          map.put(entity, count);
        }
      }
    }
    return map;
  }

  /**
   * Returns the driver name of the database connection.
   * 
   * @return Returns the driver name for the database connection pool.
   */
  public String getDatabaseDriverName()
  {
    final AbstractDatabase db = getUserDatabase();
    try
    {
      // Releases the other databases first; onConnectionClosed runs in finally, even if the driver
      // call throws.
      releaseDatabases();
      return db.getDriverName();
    }
    finally
    {
      onConnectionClosed(db);
    }
  }

  /**
   * Deletes the entity records matching the rules and returns the number of
   * deleted records.
   */
  @Override
  public int deleteWhere(String entity, QueryRules rules)
  {
    int result = deleteInternal(entity, rules);
    Logger.debug(log, "Deleting " + result + " records from entity " + entity); //$NON-NLS-1$  //$NON-NLS-2$
    return result;
  }

  @Override
  public String getRelatedKey(String entityName)
  {
    return null;
  }

  @Override
  public String getDisplayName(String entityName)
  {
    return null;
  }

  /**
   * Uses a driver-specific approach to clear the cache.
   * 
   * @param entity Name of the entity.
   */
  public void clearEntity(String entity)
  {
    AbstractDatabase db = getUserDatabase();
    try
    {
      // Same order as getDatabaseDriverName: release, use the connection, then close it in
      // finally.
      releaseDatabases();
      db.clearCache(entity);
    }
    finally
    {
      onConnectionClosed(db);
    }
  }

  /**
   * Returns the sequence of available columns for an entity: code, state and
   * version first, followed by the remaining entity attributes. The result is
   * cached per entity.
   * 
   * @param entityName Name of the entity.
   * @return Sequence containing all available entity attribute names.
   */
  public Sequence getColumns(String entityName)
  {
    // The cache is static and shared by all stores; entries are never removed here, so later
    // schema changes are not seen.
    if (schemaCache.get(entityName) == null)
    {
      Sequence list = new ArrayList();
      list.add("code"); //$NON-NLS-1$
      list.add("state"); //$NON-NLS-1$
      list.add("version"); //$NON-NLS-1$
      Dictionary2 map = new Hashtable();
      // Names in this map are never appended again. This drops id, oversion and lversion and keeps
      // code, state and version only at the front. For example, attributes [code, name, id, total]
      // give [code, state, version, name, total].
      map.put("id", true); //$NON-NLS-1$
      map.put("code", true); //$NON-NLS-1$
      map.put("state", true); //$NON-NLS-1$
      map.put("version", true); //$NON-NLS-1$
      map.put("oversion", true); //$NON-NLS-1$
      map.put("lversion", true); //$NON-NLS-1$
      // getAttributes must return an ArrayList, or the cast fails.
      Sequence aux = (ArrayList) getAttributes(entityName);
      for (int idx = 0; idx < aux.count(); idx++)
      {
        String tmp = (String) ((Dictionary2)aux.get(idx)).get("name"); //$NON-NLS-1$
        if (map.get(tmp) == null)
        {
          list.add(tmp);
          map.put(tmp, true);
        }
      }
      schemaCache.put(entityName, list);
    }
    // Returns the cached sequence itself, so a caller that changes it also changes the cache.
    return (Sequence) schemaCache.get(entityName);
  }

  /**
   * Loads records into the database from a UTF-8 stream. Each line holds a
   * serialized entity name and its table data; records are inserted in
   * batches.
   * 
   * @param is Stream associated with the serialized data.
   */
  public void loadData(final InputStream is)
  {
    InputStreamReader isr = null;
    try
    {
      isr = new InputStreamReader(is, "UTF-8");
      StringBuffer result = new StringBuffer();
      char[] buf = new char[2048];
      int n = -1;
      do
      {
        // read gives -1 at the end, which ends the loop. Text left after the last '\n' is
        // handled as a final line first.
        n = isr.read(buf, 0, buf.length);
        if (n < 0 && result.length() > 0)
        {
          buf[0] = '\n';
          n = 1;
        }
        for (int idx = 0; idx < n; idx++)
        {
          switch (buf[idx])
          {
            // Carriage returns are dropped, so CRLF and LF lines parse the same way.
            case '\r':
              continue;
            case '\n':
              Sequence aux = (Sequence) Deserializer.deserialize(result.toString());
              // Lines that deserialize to null are skipped.
              if (aux != null)
              {
                String entity = (String) aux.get(0);
                TableData tableData = (TableData) aux.get(1);
                // Capacity is capped at the 1000-row batch size.
                Sequence input = new ArrayList(Math.min(1000, tableData.count()));
                for (int idx1 = 0; idx1 < tableData.count(); idx1++)
                {
                  Dictionary2 map = (Dictionary2) tableData.get(idx1);
                  // Version moves into both oversion and lversion, so loaded rows are equal in
                  // both and countRecordsByEntity does not count them.
                  map.put("oversion", map.get("version")); //$NON-NLS-1$ //$NON-NLS-2$
                  map.put("lversion", map.get("version")); //$NON-NLS-1$ //$NON-NLS-2$
                  map.remove("version"); //$NON-NLS-1$
                  input.add(map);
                  // The first flush happens at index 0. For example, 2500 rows insert as 1, 1000
                  // and 1000, and the remaining 499 are inserted after the loop.
                  if (idx1 % 1000 == 0)
                  {
                    insertAll(entity, input);
                    input.clear();
                  }
                }
                if (input.count() > 0)
                {
                  insertAll(entity, input);
                }
              }
              result = new StringBuffer();
              break;
            default:
              result.append(buf[idx]);
          }
        }
      } while (n > 0);
    }
    catch (Exception e)
    {
      // Any failure ends the load at that point; it is logged and not rethrown.
      Logger.error(log, "Data load", e); //$NON-NLS-1$
    }
    finally
    {
      if (isr != null)
      {
        try
        {
          // Errors on close are ignored.
          isr.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
}
