/*
 * Two string constants naming layout types.
 */
package com.pelrizo.more.channel.events;

public class LayoutTypes {

    public static final String CONSOLIDATED = "consolidated";

    public static final String DRILLDOWN = "drilldown";

}
