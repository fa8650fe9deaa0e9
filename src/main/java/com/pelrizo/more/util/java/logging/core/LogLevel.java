/*
 * Integer level codes spaced 10000 apart, ordered DEBUG < INFO < WARN < ERROR, with ALL and MAX as
 * the int extremes around them.
 */
package com.pelrizo.more.util.java.logging.core;

public class LogLevel {
    public static final int ALL = java.lang.Integer.MIN_VALUE;

    public static final int DEBUG = 30000;

    public static final int ERROR = 70000;

    public static final int INFO = 40000;

    public static final int WARN = 60000;

    public static final int MAX = java.lang.Integer.MAX_VALUE;

}
