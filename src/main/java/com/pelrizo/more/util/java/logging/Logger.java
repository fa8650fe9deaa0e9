/*
 * Static logging front end: each method takes a Logger only to look up a context, then hands that
 * context, a fixed LogLevel and its own arguments to a single LogWriter call. Plain text goes to
 * LogWriter.log, one or two values or an Object[] go to logFormatted, a Throwable goes to
 * logThrowable, and the dump and value helpers map to the matching LogWriter debug methods. All
 * filtering and formatting happen in LogWriter, so these methods add no checks of their own.
 */
package com.pelrizo.more.util.java.logging;

import com.pelrizo.more.util.java.logging.core.LogLevel;
import com.pelrizo.more.util.java.logging.core.LogWriter;

public class Logger {

    /**
     * Returns null for every logger, so every call below hands LogWriter a null context.
     */
    private static String getContext(Logger logger) {
        return null;
    }

    public static void debugObject(Logger logger, Object value) {
        LogWriter.debugObject(getContext(logger), value);
    }

    public static void debugDump(Logger logger, Object object, String text) {
        LogWriter.debugDump(getContext(logger), object, text);
    }

    public static void debug(Logger logger, String text) {
        LogWriter.log(getContext(logger), LogLevel.DEBUG, text);
    }

    /**
     * An exception argument binds to the Throwable overload below instead of this one, because
     * Throwable is more specific than Object, so it reaches logThrowable unformatted; cast it to
     * Object to format it as a value.
     */
    public static void debug(Logger logger, String text, Object value) {
        LogWriter.logFormatted(getContext(logger), LogLevel.DEBUG, text, value);
    }

    public static void debug(Logger logger, String text, Object value, Object value2) {
        LogWriter.logFormatted(getContext(logger), LogLevel.DEBUG, text, value, value2);
    }

    public static void debug(Logger logger, String text, Throwable exception) {
        LogWriter.logThrowable(getContext(logger), LogLevel.DEBUG, text, exception);
    }

    /**
     * A String[] or any other reference array binds here rather than to the single-value overload,
     * so its elements become separate format arguments.
     */
    public static void debug(Logger logger, String text, Object[] params) {
        LogWriter.logFormatted(getContext(logger), LogLevel.DEBUG, text, params);
    }

    public static void debugDump(Logger logger, Object object) {
        LogWriter.debugDump(getContext(logger), object);
    }

    public static void info(Logger logger, String text) {
        LogWriter.log(getContext(logger), LogLevel.INFO, text);
    }

    public static void info(Logger logger, String text, Object value) {
        LogWriter.logFormatted(getContext(logger), LogLevel.INFO, text, value);
    }

    public static void info(Logger logger, String text, Object value, Object value2) {
        LogWriter.logFormatted(getContext(logger), LogLevel.INFO, text, value, value2);
    }

    public static void info(Logger logger, String text, Throwable exception) {
        LogWriter.logThrowable(getContext(logger), LogLevel.INFO, text, exception);
    }

    public static void info(Logger logger, String text, Object[] params) {
        LogWriter.logFormatted(getContext(logger), LogLevel.INFO, text, params);
    }

    public static void warn(Logger logger, String text) {
        LogWriter.log(getContext(logger), LogLevel.WARN, text);
    }

    public static void warn(Logger logger, String text, Object value) {
        LogWriter.logFormatted(getContext(logger), LogLevel.WARN, text, value);
    }

    public static void warn(Logger logger, String text, Object value2, Object value3) {
        LogWriter.logFormatted(getContext(logger), LogLevel.WARN, text, value2, value3);
    }

    public static void warn(Logger logger, String text, Throwable exception) {
        LogWriter.logThrowable(getContext(logger), LogLevel.WARN, text, exception);
    }

    public static void warn(Logger logger, String text, Object[] params) {
        LogWriter.logFormatted(getContext(logger), LogLevel.WARN, text, params);
    }

    public static void error(Logger logger, String text) {
        LogWriter.log(getContext(logger), LogLevel.ERROR, text);
    }

    public static void error(Logger logger, String text, Object value) {
        LogWriter.logFormatted(getContext(logger), LogLevel.ERROR, text, value);
    }

    public static void error(Logger logger, String text, Object value3, Object value2) {
        LogWriter.logFormatted(getContext(logger), LogLevel.ERROR, text, value3, value2);
    }

    public static void error(Logger logger, String text, Throwable exception) {
        LogWriter.logThrowable(getContext(logger), LogLevel.ERROR, text, exception);
    }

    public static void error(Logger logger, String text, Object[] params) {
        LogWriter.logFormatted(getContext(logger), LogLevel.ERROR, text, params);
    }

    /**
     * Logs the description, " - " and the value's string form at DEBUG, for example "count - 3"
     * when the value converts to "3".
     */
    public static void debugWithValue(Logger logger, String description, Object value) {
        LogWriter.debugWithValue(getContext(logger), description, value);
    }
}
