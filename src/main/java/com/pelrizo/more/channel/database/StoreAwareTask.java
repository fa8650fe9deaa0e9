package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.FlowForm;

/**
 * Flow element with a lazily created {@link EntityStore}.
 */
public abstract class StoreAwareTask extends FlowForm
{
  private EntityStore entityStore;
  
  protected EntityStore getEntityStore()
  {
    // Created on first use with this flow's context, then reused.
    if (entityStore == null)
    {
      entityStore = new EntityStore(context);
    }
    return entityStore;
  }
}
