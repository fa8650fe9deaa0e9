/*
 * A connector for geolocation. execute routes getPosition and getLastPositionInfo to the
 * subclass's providers, calls stop on stop, and on convertPositionValue converts a value from NMEA
 * degree-minute form to decimal degrees. Unknown paths and stop return null.
 */
package com.pelrizo.more.channel.device;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

/**
 * Channel with methods for access to geolocation.
 * 
 * @see Connector
 */
public abstract class GpsChannel extends Connector {
    private static final Logger log = new Logger();

    @Override
    public String getName() {
        return "gps";
    }

    /**
     * convert nmea coordenate to decimal degrees notation.
     * 
     * @param nmeaCoordenate
     *            - the nmea coordenate, e.g. 4838.3900 becomes 48.639833
     * @return the value in decimal degrees.
     */
    public static double convertNmeaCoordinate(double nmeaCoordenate) {
        // Dividing by 100 and truncating splits the degrees from the minutes. Example: 4838.3900
        // gives 48 degrees and 38.39 minutes, and 38.39 / 60 adds 0.639833, for 48.639833. The int
        // cast truncates toward zero, so -4838.39 yields -48 degrees and -38.39 minutes, for
        // -48.639833.
        int dec = (int) (nmeaCoordenate / 100.0);
        double min = nmeaCoordenate - (dec * 100);

        return dec + (min / 60.0);
    }

    @Override
    public Object execute(String path, Dictionary2 data) {

        Object response = null;

        if ("getPosition".equals(path)) {
            Dictionary2 dictionary2 = getPosition(data);
            response = dictionary2;
        } else if ("getLastPositionInfo".equals(path)) {
            Dictionary2 dictionary2 = getLastPosition();
            response = dictionary2;
        } else if ("convertPositionValue".equals(path)) {

            // The converted value is boxed as a Double so it can be returned as an Object.
            double value = ValueUtils.toDouble(data.get("value"));
            response = new Double(convertNmeaCoordinate(value));

            return response;
        } else if ("stop".equals(path)) {
            stop();
        }

        return response;
    }

    /**
     * All parameters are ignored and -1 is always returned.
     */
    public double getDefaultValue(String fieldName, String assumedType, String input, String dimension) {

        return -1;
    }

    /**
     * Return the latest processed position
     * 
     * @return a dictionary with the fields of GpsFields
     */
    public abstract Dictionary2 getLastPosition();

    /**
     * Returns the current position.
     */
    public abstract Dictionary2 getPosition(Dictionary2 parameters);
}
