/*
 * Deletes a child entity and, for calendar entities, also removes the matching event through the
 * "calendarevents" connector. The externalId is read by row code before the base save, and
 * "deleteEvent" is sent only afterwards, when the save ended in STATE_SUCCESS.
 */
package com.brarolor.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.ActionState;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.attachment.ChildEntityAction;
import com.pelrizo.more.util.java.StringUtils;

public class CalendarDeleteAction
  extends ChildEntityAction
{
  @Override
  public boolean saveAndReturn()
  {
    // Stays null unless the entity is a calendar and a row with this code exists; a null or empty
    // id skips the connector call.
    String externalId = null;
    if (CalendarEventAction.isCalendarEntity(this, entity)) {
      String code = (String) this.getEntityKeyValue();
      Sequence events = getProfiler().findByField(entity, "code", code, 1);
      if (events.count() > 0) {
        externalId = (String) ((Dictionary2) events.get(0)).get("externalId");
      }
    }

    boolean result = super.saveAndReturn();
    if (!StringUtils.isNullOrEmpty(externalId)) {
      if (this.resultState == ActionState.STATE_SUCCESS) {
        Connector connector = ConnectorRegistry.getConnector("calendarevents");
        if (connector != null) {
          Dictionary2 params = new Hashtable();
          params.put("layout", this.getContext().getChannel());
          params.put("eventId", externalId);
          connector.execute("deleteEvent", params);
        }
      }
    }
    return result;
  }
}
