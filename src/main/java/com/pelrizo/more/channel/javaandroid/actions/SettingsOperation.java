/*
 * A flow form that reads or writes channel-session entries for a numbered list of form values.
 * saveAndReturn walks arg.0, arg.1 and so on until one is missing. In get mode, which is the
 * default, each value found through getStoredSetting goes into a result table under alias.N or the
 * arg name, with val.N as fallback. In any other mode val.N is stored, or passed to removeSetting
 * when null. The table becomes returnValue before the superclass save runs.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.StringUtils;

public class SettingsOperation
    extends FlowForm
{
  public void putSetting(String o, Object v)
  {
    ((ChannelSession) getContext().getChannelConfig()).setAttribute(o, v);
  }

  @Override
  public String getLabel()
  {
    return setFlowName("settingsoperation");
  }

  @Override
  public boolean saveAndReturn()
  {
    String op = getValue("operation", "get");
    Dictionary2 res = new Hashtable();

    // The scan ends at the first missing index, so with arg.0 and arg.2 set, only arg.0 is
    // handled.
    for(int c = 0; true; c++)
    {
      String arg = getValue(String.format("arg.%d", c));

      if(arg == null)
      {
        break;
      }

      Object val = getRawValue(String.format("val.%d", c));

      //Store/Retrieve
      if("get".equals(op))
      {
        String alias = getValue("alias." + c);

        // An empty or absent alias.N keys the result by the arg name itself.
        if(StringUtils.isEmpty(alias))
        {
          alias = arg;
        }

        Object setting = getStoredSetting(arg);

        // A null lookup falls back to the caller's val.N as a default.
        if(setting == null)
        {
          setting = val;
        }

        res.put(alias, setting);
      }
      else
      {
        if(val == null)
        {
          removeSetting(arg);
        }
        else
        {
          putSetting(arg, val);
        }
      }
    }

    // In set mode the table stays empty but is still returned.
    returnValue = res;

    return super.saveAndReturn();
  }

  public Object getStoredSetting(String k)
  {
    return ((ChannelSession) getContext().getChannelConfig()).findScreen(k);
  }

  public void removeSetting(String k)
  {
    ((ChannelSession) getContext().getChannelConfig()).selectScreen(k);
  }
}
