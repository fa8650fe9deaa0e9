/*
 * Static logging core: every public entry point first asks isLoggable, which reads the "log"
 * setting from Settings once, and only then builds the message and passes it to write, which hands
 * level, text and exception to the backend instance's format. format prefixes a timestamp and a
 * padded level label and appends the exception's string form. The switch state lives in three
 * static fields shared by all callers.
 */
package com.pelrizo.more.util.java.logging.core;

import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class LogWriter {

    /**
     * Set once Settings has values; until then each isLoggable call tries to read them again.
     */
    private static boolean initialized = false;

    protected static boolean logEnabled = false;
    /**
     * isLoggable returns false while this is null, which is why write can use it without a null
     * check.
     */
    protected static LogWriter backend = null;

    public static void debugObject(String context, Object source) {

        if (LogWriter.isLoggable(LogLevel.DEBUG)) {

            if (source != null) {

                String text = DataUtil.valueToString(source);

                LogWriter.write(context,LogLevel.DEBUG,text, null);
            }
        }
}

    public static void debugDump(String context, Object value) {

        if (LogWriter.isLoggable(LogLevel.DEBUG)) {

            if (value != null) {
                String text = LogWriter.toDumpText(value,2,"");
                // The heading "Object Dump" sits on its own line above the value text.
                LogWriter.write(context,LogLevel.DEBUG,"Object Dump\n" + text, null);
            }
        }
    }

    private static String toDumpText(Object value, int level, String text) {

        return DataUtil.valueToString(value);
    }

    public static void logFormatted(String context, int level, String text, Object value) {

        if (LogWriter.isLoggable(level)) {

            // Formatting happens only inside the isLoggable check, so disabled logging never pays
            // for StringUtils.format.
            text = StringUtils.format(text,new Object[]{value});
            LogWriter.write(context,level,text, null);
        }
    }

    public static void logFormatted(String context, int level, String text, Object value, Object value2) {

        if (LogWriter.isLoggable(level)) {

            text = StringUtils.format(text,new Object[]{value, value2});
            LogWriter.write(context,level,text, null);
        }
    }

    public static void logThrowable(String context, int level, String text, Throwable exception) {

        if (LogWriter.isLoggable(level)) {

            // The exception is passed as is; format appends its toString on the line after the
            // text.
            LogWriter.write(context,level,text, exception);
        }
    }

    public static void logFormatted(String context, int level, String text, Object[] values) {

        if (LogWriter.isLoggable(level)) {

            text = StringUtils.format(text, values);
            LogWriter.write(context,level, text,null);
        }
    }

    public static void log(String context, int level, String text) {

        if (LogWriter.isLoggable(level)) {

            LogWriter.write(context,level,text,null);
        }
    }

    private static void write(String context, int level, String text, Throwable exception) {

        // backend is non-null here because every caller reaches write only after isLoggable
        // returned true.
        LogWriter.backend.format(level, text, exception);
    }

    public static void debugDump(String context, Object source, String label) {

        if (LogWriter.isLoggable(LogLevel.DEBUG)) {

            if (source != null) {

                String text = LogWriter.toDumpText(source, 2, label);
                LogWriter.write(context, LogLevel.DEBUG, "Object Dump\n" + text, null);
            }
        }
    }

    public static void debugWithValue(String context, String desc, Object value) {

        if (LogWriter.isLoggable(LogLevel.DEBUG)) {

            LogWriter.write(context,LogLevel.DEBUG, desc + " - " + DataUtil.valueToString(value), null);
        }
    }

    /**
     * Builds "<timestamp> <label> <text>" plus a newline; labels are five characters wide ("INFO "
     * and "WARN " carry a trailing space) so text lines up, and a level outside the four cases
     * adds no label, leaving two spaces.
     */
    protected String format(int level, String text, Throwable exception) {

        StringBuffer result = new StringBuffer();

        result.append(this.timestamp()).append(" ");

        switch (level) {

            case LogLevel.DEBUG:

                result.append("DEBUG");
                break;

            case LogLevel.INFO:

                result.append("INFO ");
                break;

            case LogLevel.WARN:

                result.append("WARN ");
                break;

            case LogLevel.ERROR:

                result.append("ERROR");
                break;
        }

        result.append(" ").append(text).append("\n");

        if (exception != null) {

            result.append(exception).append("\n");
        }

        return result.toString();
    }

    protected String timestamp() {

        // Calendar.getInstance uses the default time zone, so the stamp is local time whatever the
        // variable is called.
        Calendar utc = Calendar.getInstance();
        utc.setTime(new Date(System.currentTimeMillis()));

        StringBuffer buffer = new StringBuffer();

        buffer.append(Integer.toString(utc.get(Calendar.YEAR))).append("-");
        // Calendar months start at 0, hence the +1.
        buffer.append(this.intToString(utc.get(Calendar.MONTH) + 1, 2)).append("-");
        buffer.append(this.intToString(utc.get(Calendar.DATE), 2)).append(" ");
        buffer.append(this.intToString(utc.get(Calendar.HOUR_OF_DAY), 2)).append(":");
        buffer.append(this.intToString(utc.get(Calendar.MINUTE), 2)).append(":");
        buffer.append(this.intToString(utc.get(Calendar.SECOND), 2)).append(",");
        // Milliseconds pad to three digits, so 7 becomes "007", giving the shape yyyy-MM-dd
        // HH:mm:ss,SSS.
        buffer.append(this.intToString(utc.get(Calendar.MILLISECOND), 3));

        return buffer.toString();
    }

    /**
     * Left-pads with zeros up to length; a value already that long, such as 123 with length 2, is
     * returned unchanged.
     */
    private String intToString(int value, int length) {

        String result = Integer.toString(value);

        while (result.length() < length) {

            result = "0" + result;
        }

        return result;
    }

    /**
     * Once initialized, a call logs exactly when "log" is enabled and a backend is set. The call
     * that first reads Settings returns false even when it turns logging on, so its message is
     * dropped; while Settings.getValues() is null nothing is stored and the next call tries again.
     */
    private static boolean isLoggable(int level) {

        if (LogWriter.initialized) {

            if (LogWriter.logEnabled && (LogWriter.backend != null)) {

                return true;
            }
        }
        else {

            // First time it is called, we read settings to check if log is enabled.
            if (Settings.getValues() != null) {

                LogWriter.logEnabled = Settings.getBoolean("log");
                LogWriter.initialized = true;
            }
        }

        return false;
    }

}
