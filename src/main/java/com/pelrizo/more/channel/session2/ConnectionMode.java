/*
 * Integer codes for the connection mode; Communication.isOnline treats any mode other than OFFLINE
 * as online.
 */
package com.pelrizo.more.channel.session2;

public class ConnectionMode
{
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    final Communication communication;

    public ConnectionMode(Communication communication)
    {
        this.communication = communication;
    }
}
