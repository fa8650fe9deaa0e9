/*
 * Runs the owner's first search on its own thread: it gives the owner a new FilterList, calls
 * convert(null), and then hands a RefreshTask to DeviceUtils.runOnMainThread to update the screen.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class InitThread
    extends Thread
{
  final SearchFieldScreen owner;
  InitThread(SearchFieldScreen owner, String name)
  {
    super(name);
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    //Prepare
    owner.filters = new FilterList(1);
    
    //Initial search
    owner.convert(null);
    
    //Update
    DeviceUtils.runOnMainThread(new RefreshTask(this));
  }
}
