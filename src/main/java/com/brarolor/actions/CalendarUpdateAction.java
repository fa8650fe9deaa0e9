/*
 * After the base create, a non-null returnValue is used as the new row's code to push its calendar
 * event through updateCalendarEvent.
 */
package com.brarolor.actions;

import com.pelrizo.more.channel.action.CreateChannel;

public class CalendarUpdateAction
  extends CreateChannel
{
  @Override
  public boolean saveAndReturn()
  {
    boolean result = super.saveAndReturn();

    if (this.returnValue != null) {
      this.storeFieldsToArgs();
      CalendarEventAction.updateCalendarEvent(this, (String) returnValue, entity, formValues);
    }
    return result;
  }
}
