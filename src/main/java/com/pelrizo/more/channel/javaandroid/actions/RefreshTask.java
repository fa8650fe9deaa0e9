/*
 * After InitThread's search, copies the owner's raw value for the search container's id into that
 * container, unless the owner is destroyed.
 */
package com.pelrizo.more.channel.javaandroid.actions;

class RefreshTask
    implements Runnable
{
  final InitThread parent;
  RefreshTask(InitThread parent)
  {
    this.parent = parent;
  }

  @Override
  public void run()
  {
    if(!parent.owner.isDestroyed)
    {
      parent.owner.searchContainer.setValue(parent.owner.getRawValue(parent.owner.searchContainer.getId()));
    }
    
    // Cleared even for a destroyed owner, so StartTask can start a later search.
    parent.owner.searchPending = false;
  }
}
