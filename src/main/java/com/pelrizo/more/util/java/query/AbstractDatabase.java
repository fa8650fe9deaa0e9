/*
 * Base for database back ends: it keeps the connection id, a creation timestamp and a DbListener
 * set by open, declares the table, row, index and transaction operations that subclasses
 * implement, and supplies two value converters they share. convertToDatabase turns an application
 * value into a typed object chosen by a code string, and convertFromDatabase turns a stored value
 * back into text or bytes, both consulting the listener for time adjustments. open must run before
 * anything that reaches the handler, since it is the only place the handler is stored.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.QueryRules;

public abstract class AbstractDatabase {

    /**
     * Used only to log conversion failures in convertToDatabase.
     */
    private static final Logger log = new Logger();
    protected String recordId;
    protected String tableName;
    protected DbListener handler;

    /**
     * Placeholder returned by getLastStatement until a subclass stores a statement here.
     */
    protected String lastStatement = "(never used)";
    /**
     * Set at construction and by resetTimestamp; nothing else in this class changes it.
     */
    protected DateTime timestamp;

    protected AbstractDatabase()  {

        this.timestamp = DateTime.now();
    }

    protected void reportEvent(String tableName, int change)  {

        // handler is assigned only in open, so calling this before open throws
        // NullPointerException.
        this.handler.onEvent(tableName, change);
    }

    public abstract String describe();

    public abstract void reset(String tableName, Object oldValue);

    public abstract int updateRow(String tableName, Dictionary2 where, QueryRules values, Object state);

    public abstract int updateRows(String tableName, Sequence fields, Sequence where, Sequence values, Object state);

    public abstract int createTable(String tableName, Sequence fields, String key, String op, String value, Object state);

    public abstract int createIndex(String tableName, String keyField, boolean skip, Dictionary2 values, Sequence where, Sequence something, Object state);

    public abstract Sequence select(String tableName, QueryRules select, Object state);

    /**
     * The tableName argument acts as a code that picks the conversion. Null input yields null; a
     * failing conversion is logged and leaves whatever was assigned before the exception, which is
     * null in most branches.
     */
    protected Object convertToDatabase(Object value, String tableName, Object state)  {

        Object _result = null;

        if (value != null) {

            try  {

                //  Blank text is treated as no value for boolean and whole-number types.
                if ("0000000004".equals(tableName)) {

                    // A string that trims to empty, such as "  ", leaves the result null; any
                    // other value, including non-strings, goes through ValueUtils.toBoolean.
                    if (!(value instanceof String) || (((String)value).trim().length() != 0))  {

                        _result = new Boolean(ValueUtils.toBoolean(value));
                    }
                }
                else if ("0000000006".equals(tableName) || "0000000010".equals(tableName) || "0000000012".equals(tableName) ||
                        "0000000015".equals(tableName))  {

                    // Same blank rule as the boolean case: "" or "   " give null, while " 42 " is
                    // handed to ValueUtils.toLong.
                    if (!(value instanceof String) || (((String)value).trim().length() != 0))  {

                        _result = new Long(ValueUtils.toLong(value));
                    }
                }
                else if ("0000000016".equals(tableName) || "0000000005".equals(tableName) || "0000000009".equals(tableName) ||
                        "0000000011".equals(tableName) || "0000000013".equals(tableName) || "0000000014".equals(tableName) ||
                        "0000000017".equals(tableName) || "0000000022".equals(tableName) || "0000000023".equals(tableName) ||
                        "0000000024".equals(tableName) || "0000000025".equals(tableName) || "0000000027".equals(tableName) ||
                        "0000000029".equals(tableName) || "0000000030".equals(tableName) || "0000000047".equals(tableName) ||
                        "0000000032".equals(tableName) || "0000000045".equals(tableName) || "0000000046".equals(tableName) ||
                        "0000000049".equals(tableName) || "0000000052".equals(tableName) || "0000000061".equals(tableName)) {

                    // Only an empty string counts as no value here: "" gives null but " " is kept
                    // as a one-space string.
                    String data = value.toString();
                    if (data.length() != 0)  {

                        _result = data;
                    } else  {

                        _result = null;
                    }
                }
                else if ("0000000019".equals(tableName) || "0000000008".equals(tableName))  {

                    // If adjustTime throws, _result already holds the unadjusted DateTime, so the
                    // method returns that rather than null.
                    _result = ValueUtils.toDateTime(value, DateTime.now());
                    _result = this.handler.adjustTime((DateTime)_result, state);
                }
                else if ("0000000007".equals(tableName))  {

                    // This code skips adjustTime, matching convertFromDatabase, which also skips
                    // toUtc for the same code.
                    _result = ValueUtils.toDateTime(value, DateTime.now());
                }
                else if ("0000000018".equals(tableName) || "0000000021".equals(tableName))  {

                    _result = new Double(ValueUtils.toDouble(value));
                }
                else if ("0000000051".equals(tableName))  {

                    // Strings are parsed with StringUtils.parseValue; any other type is returned
                    // as the same object.
                    if (value instanceof String)  {

                        _result = StringUtils.parseValue(value.toString());
                    } else  {

                        _result = value;
                    }
                }
                else  {

                    // Any code not listed above stores the plain toString form, with no blank
                    // check.
                    _result = value.toString();
                }
            }
            catch (Exception e)  {

                // The exception is logged at ERROR and not rethrown, so callers cannot tell a
                // failure from a null input.
                Logger.error(log,"convertToDatabase",e);
            }
        }

        return _result;
    }

    public abstract String insertList(String tableName, Sequence exclude, Object state);

    public boolean open(Dictionary2 params, String driver, String tableName, DbListener handler)  {

        // The driver argument becomes the id returned by getId.
        this.recordId = driver;
        this.tableName = tableName;
        this.handler = handler;

        // Fields are set before init so a subclass's init can already use the handler and table
        // name; open returns init's result.
        return this.init(params);
    }

    public abstract boolean exists(String tableName, Object state);

    public abstract int createTable(String tableName, Object state);

    public abstract int dropTable(String tableName, Object state);

    public abstract boolean tableExists(String tableName, Object state);

    public abstract Sequence fetch(String tableName, Object state);

    public abstract int nextId(String tableName, Object state);

    public abstract Dictionary2 getColumnTypes(String tableName, Object state);

    public abstract String getDriverName();

    public abstract boolean ensureOpen();

    public String getTableName()  {

        return this.tableName;
    }

    public DateTime getTimestamp()  {

        return this.timestamp;
    }

    public String getLastStatement()  {

        return this.lastStatement;
    }

    public void resetTimestamp()  {

        this.timestamp = DateTime.now();
    }

    public abstract boolean isConnected();

    public abstract boolean close();

    public abstract String getConnectionString();

    protected abstract boolean init(Dictionary2 params);

    public abstract int deleteRows(String tableName, QueryRules where, Object state);

    /**
     * Reverses convertToDatabase for reading: null stays null, strings pass through, Boolean
     * becomes "1" or "0", DateTime becomes formatted text, Double goes through
     * ValueUtils.doubleToText, byte arrays stay bytes and anything else becomes its toString.
     */
    protected Object convertFromDatabase(Object value, String column, Object state)  {

        Object data;

        if (value == null) {

            data = null;
        }
        else  {

            if (value instanceof String) {

                data = value;
            }
            else {

                if (value instanceof Boolean) {

                    if ((Boolean)value == true)  {

                        data = "1";
                    }
                    else  {

                        data = "0";
                    }
                }
                else {

                    if (value instanceof DateTime)  {

                        if ("0000000007".equals(column)) {

                            data = StringUtils.formatDateTime((DateTime)value);
                        } else  {

                            // Every DateTime except code "0000000007" first goes through the
                            // handler's toUtc, which the default DbListener leaves unchanged.
                            data = StringUtils.formatDateTime(this.handler.toUtc((DateTime)value, state));
                        }
                    }
                    else {

                        if (value instanceof Double) {

                            data = ValueUtils.doubleToText((Double)value);
                        }
                        else  {

                            if (value instanceof Byte[])  {

                                // A boxed Byte[] is copied into a primitive byte[]; unboxing a
                                // null element throws NullPointerException.
                                final int size = ((Byte[])value).length;
                                byte[] text = new byte[size];
                                for (int i = 0; i < ((Byte[])value).length; i++)  {

                                    text[i] = (byte)((Byte[])value)[i];
                                }

                                data = text;
                            }
                            else  {

                                if (value instanceof byte[])  {

                                    data = value;
                                }
                                else  {

                                    data = value.toString();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only strings shorter than 256 characters are normalized, so "1" from a Boolean is, while
        // long text and byte arrays are returned as built.
        if ((data instanceof String) && (((String)data).length() < 256))  {

            data = StringUtils.normalize((String)data);
        }

        return data;
    }

    public abstract void beginTransaction();

    public abstract String newGuid(Object column);

    public abstract int countRows(String tableName, QueryRules where, Object state);

    public abstract int addColumn(String tableName, String column, String something, String tableName2, Object state);

    /**
     * The query becomes the single element of the exclude list passed to insertList.
     */
    public String insert(String tableName, Dictionary2 query, Object state)  {

        return this.insertList(tableName,new ArrayList(new Object[] { query }),state);
    }

    public abstract void commit();

    public abstract int dropColumn(String tableName, String field, String operator, String value, Object state);

    public abstract Sequence selectActiveRows(String tableName, Dictionary2 record, Object state);

    public abstract int alterColumn(String tableName, String exclude, String field, String something, Object state);

    public abstract boolean columnExists(String tableName, String columnName, Object columnType);

    public abstract Sequence lookup(String tableName, String script, Object state);

    public String getId()  {

        return this.recordId;
    }

    public abstract int dropIndex(String tableName, String where, Object state);

    public abstract void clearCache(String tableName);

    public boolean accepts(String tableName, Dictionary2 query)  {

        // Returns false in every case here; a subclass must override it to accept any table and
        // query.
        return false;
    }

    public abstract void rollback();
}
