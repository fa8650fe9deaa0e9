/*
 * Starts a search on the owner only when none is pending, and sets searchPending first so that
 * repeated posts don't restart it.
 */
package com.pelrizo.more.channel.javaandroid.actions;

class StartTask
    implements Runnable
{
  final SearchFieldScreen owner;

  StartTask(SearchFieldScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    if(!owner.searchPending)
    {
      owner.searchPending = true;
      owner.resetSearch();
    }
  }
}
