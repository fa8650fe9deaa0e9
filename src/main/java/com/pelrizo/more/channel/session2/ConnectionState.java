/*
 * Integer codes for the connection state; Communication.setState stores only these four values and
 * ignores any other value.
 */
package com.pelrizo.more.channel.session2;

public class ConnectionState
{
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    public static final int PAUSED = 2;
    public static final int DISABLED = 3;

    final Communication communication;

    public ConnectionState(Communication communication)
    {
        this.communication = communication;
    }
}
