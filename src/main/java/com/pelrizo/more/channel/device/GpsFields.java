/*
 * Holds the key names used in gps position dictionaries (latitude, longitude, altitude, bearing,
 * satellites, speed, UTC date, validity, quality and address) plus the message key. Each instance
 * is linked to the gps channel passed to its constructor.
 */
package com.pelrizo.more.channel.device;

/**
 * Container of constants for the gps sensor.
 */
public class GpsFields {

    /**
     * The latitude field
     */
    public final static String LATITUDE = "latitude";
    /**
     * The longitude field
     */
    public final static String LONGITUDE = "longitude";
    /**
     * The altitude field
     */
    public final static String ALTITUDE = "altitude";
    /**
     * The bearing field
     */
    public final static String BEARING = "bearing";
    /**
     * The satellites field
     */
    public final static String SATELLITES = "satelites";
    /**
     * The speed field
     */
    public final static String SPEED = "speed";
    /**
     * The utc date time field
     */
    public final static String UTC_DATE = "utcdate";
    /**
     * The validity field
     */
    public final static String VALID = "valid";
    /**
     * The quality field
     */
    public final static String QUALITY = "quality";
    /**
     * The address of the coordinates
     */
    public final static String ADDRESS = "address";

    public final static String message = "message";

    /**
     * Package-private and final: it is set once by the constructor and never read in this class.
     */
    final GpsChannel gpsChannel;

    /**
     * constructor - An instance of gps channel is linked to this set of
     * constants.
     * 
     * @param gpsChannel
     *            - the instance of this.
     */
    public GpsFields(GpsChannel gpsChannel) {

        this.gpsChannel = gpsChannel;
    }

}
