package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.presentation.ValueFormatter;

/**
 * Value formatter that resolves values through the database and localizes
 * text through the resource manager.
 */
public class LocalizedPresentation extends ValueFormatter
{
  /** Database channel interface. */
  protected final DatabaseChannel dataSource = new DatabaseChannel((KernelChannel)null);

  /**
   * Resolve the presentation value using this formatter.
   * 
   * @param value Value to be localized.
   * @param entity Entity definition map.
   * @param attribute Attribute name.
   * @param properties Binding properties map.
   * @return Returns the presentation value.
   */
  public static String resolve(Object value, Object entity, Object attribute, Dictionary2 properties)
  {
    // Formats through the shared instance returned by getInstance.
    return formatByType(value, entity, attribute, properties, getInstance());
  }
  
  public static ValueFormatter getInstance()
  {
    // Creates a LocalizedPresentation only if no formatter has been stored in instance; any
    // formatter already there is returned.
    if (instance == null)
    {
      instance = new LocalizedPresentation();
    }
    return instance;
  }
  
  @Override
  public Sequence queryByField(String label, String out, Object value, Object session)
  {
    // session must be a UserSession. The kernel of the shared dataSource, built without a channel,
    // is replaced before every query.
    synchronized (dataSource)
    {
      dataSource.setKernel((UserSession)session);
      return dataSource.findByField(label, out, value, -1);
    }
  }

  @Override
  public String renderValue(Object value, Dictionary2 set, Object type)
  {
    // value must be a String, or the cast fails.
    return ResourceManager.getText((String)value, set, type);
  }
}
