/*
 * Keeps "calendarevents" connector events in step with calendar entity rows. After a successful
 * update, saveAndReturn passes the row code and form values to updateCalendarEvent, which
 * CalendarUpdateAction also calls; isCalendarEntity is shared with CalendarDeleteAction.
 */
package com.brarolor.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.UpdateAction;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.util.java.rules.QueryRules;

public class CalendarEventAction
  extends UpdateAction
{
  /**
   * Sends title, location and dates to "updateEvent", plus the stored externalId as eventId when a
   * row with this code exists, then writes the returned id into externalId of the rows with that
   * code. Does nothing for non-calendar entities or when no connector is registered.
   */
  public static void updateCalendarEvent(FlowForm action, String code,
    String entity, Dictionary2 formValues)
  {
    DatabaseChannel channel = new DatabaseChannel(action.getContext());
    if (isCalendarEntity(action, entity)) {
      Connector connector = ConnectorRegistry.getConnector("calendarevents");
      if (connector != null) {
        Dictionary2 params = new Hashtable();
        params.put("layout", action.getContext().getChannel());
        params.put("name", formValues.get("title"));
        params.put("location", formValues.get("location"));
        params.put("startDate", formValues.get("startDate"));
        params.put("endDate", formValues.get("endDate"));
        params.put("description", "");
        params.put("hasNotification", "1");

        // Reuse the stored external id so the existing event gets updated.
        Sequence events = channel.findByField(entity, "code", code, 1);
        if (events.count() > 0) {
          params.put("eventId", ((Dictionary2) events.get(0))
            .get("externalId"));
        }
        String externalId = (String) connector.execute("updateEvent", params);
        QueryRules filters = new QueryRules();
        filters.addEqual("code", code);
        Dictionary2 columns = new Hashtable();
        columns.put("externalId", externalId);
        channel.updateWhere(entity, columns, filters);
      }
    }
  }

  /**
   * True when the entity name or its display name is "calendar"; an exception during the lookup
   * leaves it false.
   */
  protected static boolean isCalendarEntity(FlowForm action, String entity)
  {
    boolean result = false;
    DatabaseChannel channel = new DatabaseChannel(action.getContext());
    try {
      if ("calendar".equals(entity) || "calendar".equals(channel
        .getDisplayName(entity)))
      {
        result = true;
      }
    } catch (Exception E) {
    }
    return result;
  }

  @Override
  public boolean saveAndReturn()
  {
    boolean result = super.saveAndReturn();
    // Runs only after a successful base update and only for a String key, which serves as the row
    // code.
    if (result) {
      this.storeFieldsToArgs();
      if (this.getEntityKeyValue() instanceof String) {
        updateCalendarEvent(this, (String) this.getEntityKeyValue(),
          entity, this.formValues);
      }
    }

    return result;
  }
}
