/*
 * Reads a position from the "gps" connector, optionally converts latitude and longitude through
 * that connector, then either inserts the values as a profiler row or stores them as flow
 * variables named by the action's configured values. Afterwards it may stop the connector, records
 * whether a position arrived, and optionally shows a message. A null position skips the insert and
 * variable steps only.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.action.IvkServiceAction;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

/** Gets the current position */

public class GetPositionAction extends IvkServiceAction {

	/** Defines the log object */

	private static final Logger log = new Logger();

	/** {@inheritDoc} */

	@Override
	public String getLabel() {
		return setFlowName("getposgps");
	}

	/** {@inheritDoc} */

	@Override
	public boolean saveAndReturn() {

		// The same map serves both conversion calls; each put of "value" replaces the previous
		// coordinate.
		Dictionary2 params = new Hashtable();

		Dictionary2 pos = (Dictionary2) invokeConnector("gps", "getPosition", null);

		if (pos != null) {

			boolean addToDb = getFlag("addToDatabase", false);

			boolean decimalAsDMS = getFlag("decimalFormat", false);

			Double lat = (Double) pos.get("latitude");
			Double lon = (Double) pos.get("longitude");
			
			// Only lat and lon are converted; speed, bearing and the other fields pass through
			// unchanged.
			if (decimalAsDMS) {

				params.put("value", pos.get("latitude"));
				lat = (Double) invokeConnector("gps", "convertPositionValue", params);

				params.put("value", pos.get("longitude"));
				lon = (Double) invokeConnector("gps", "convertPositionValue", params);
			}

			// With addToDatabase on but no bearing, control falls to the variable branch instead
			// of inserting.
			if (addToDb && (pos.get("bearing") != null)) {

				Logger.debug(log, "Adding to database");

				Dictionary2 data = new Hashtable();
				data.put(getValue("latitudeResultName"), lat);
				data.put(getValue("longitudeResultName"), lon);
				data.put(getValue("speedResultName"), pos.get("speed"));
				data.put(getValue("bearingResultName"), pos.get("bearing"));
				data.put(getValue("dateResultName"), StringUtils.formatDate(ValueUtils.toDateTime(pos.get("utcdate"))));

				// For numArgs 2, the values named arg0 and arg1 become keys holding val0 and val1.
				int numArgs = ValueUtils.toInt(getValue("numArgs"), 0);

				for (int i = 0; i < numArgs; i++)
					data.put(getValue("arg" + i), getValue("val" + i));

				getProfiler().insert(entity, data);

			} else {

				// Unlike the database row, this branch also sets quality and valid.
				setVariable(getValue("latitudeResultName"), lat, 1);
				setVariable(getValue("longitudeResultName"), lon, 1);
				setVariable(getValue("speedResultName"), pos.get("speed"), 1);
				setVariable(getValue("bearingResultName"), pos.get("bearing"), 1);
				setVariable(getValue("qualityResultName"), pos.get("quality"), 1);
				setVariable(getValue("validResultName"), pos.get("valid"), 1);
				setVariable(getValue("dateResultName"), StringUtils.formatDate(ValueUtils.toDateTime(pos.get("utcdate"))), 1);
			}
		}

		// > stop gps if setting is Off
		if (!Settings.getBoolean("gps", false))
			invokeConnector("gps", "stop", null);

		// > signal gps status if given key
		if (getValue("gpsResultName") != null) {

			// The status is stored as the string "true" or "false".
			if (pos == null)
				setVariable(getValue("gpsResultName"), "false", 1);
			else
				setVariable(getValue("gpsResultName"), "true", 1);
		}

		// > show information if active
		if (getFlag("showInfo", false)) {

			// The success text shows the unconverted position values.
			if (pos == null)
				context.getChannel().showErrorText(translateMessage("mbpm-gpsnok"));
			else
				context.getChannel().showErrorText(translateMessage("mbpm-gpsok") + pos.get("latitude") + " / " + pos.get("longitude"));
			
		} else
			Logger.debug(log, "Did not show info");

		return super.saveAndReturn();
	}
}
