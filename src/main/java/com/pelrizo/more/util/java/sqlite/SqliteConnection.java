/*
 * Gives the query engine a SQLite database backed by one file on the device. `init` picks the
 * database name, resolves its path, seeds the file from a startup copy and opens it. Selects,
 * inserts and updates are then built by the inherited dialect and run through abstract driver
 * hooks such as `openConnection`, `prepareStatement`, the `bind*` calls, `executeInsert` and
 * `rawQuery`, which subclasses implement. The same object also answers JSON requests from the wear
 * gateway by dispatching them to its own CRUD methods. `connection`, `databasePath` and
 * `tableInfoCache` are shared by all these paths, so `init` must run before anything else.
 */
package com.pelrizo.more.util.java.sqlite;

import android.database.Cursor;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.query.AbstractSqlDialect;
import com.pelrizo.more.util.java.query.Parameter;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.wear.WearGateway;
import com.pelrizo.more.util.wear.WearReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Subclasses provide the actual SQLite driver by implementing the abstract hooks. Statements and
 * the connection are passed around as plain Objects, so this class never depends on a concrete
 * driver type.
 */
public abstract class SqliteConnection extends AbstractSqlDialect implements WearReceiver {

    private static final Logger log = new Logger();

    /**
     * This flag is static, so it applies to every instance. It is read only when a database is
     * opened: a value of false makes `openDatabase` turn off auto-commit right after opening.
     * Changing it does not affect connections that are already open.
     */
    protected static boolean lockingEnabled = true;
    /**
     * Holds the context from the most recent `select` call. `deliver` reuses it for gateway
     * requests, which carry no context of their own, so it is null until `select` has run at least
     * once.
     */
    private Object currentContext;
 
    /**
     * Maps each table name to a dictionary of column name to declared type, filled by
     * `getTableInfo`. `close` and `init` replace it with an empty table, so schemas are read again
     * after a reopen.
     */
    protected Dictionary2 tableInfoCache = new Hashtable();

    /**
     * Set by `init`. It is also used as the asset name in `reset`, inside the wear connection name
     * in `deliver`, and in `getTag`.
     */
    protected String databaseName;
    protected String databasePath;

    /**
     * Holds the handle returned by `openConnection`. A null value means never opened or closed,
     * and `ensureOpen` refuses to work with a null handle.
     */
    protected Object connection;
 
    @Override
    public void clearCache(String entityName) {
        
    }
    
    /**
     * The cache is cleared even when there is no connection. This method returns false only when
     * `closeConnection` throws, and in that case `connection` keeps its old handle rather than
     * being set to null.
     */
    @Override
    public boolean close() {
        tableInfoCache = new Hashtable();

        if (connection != null) {
            try {
                Logger.debug(log, "----- Closing database...");
                closeConnection();
                Logger.debug(log, "----- Database closed!");
            } catch (Exception e) {
                Logger.error(log, "Error closing DB", e);
                return false;
            }
        }
        connection = null;
        return true;
    }

    @Override
    public String getConnectionString() {
        return null;
    }

    @Override
    public Parameter getPrimaryQuery() {
        // `last_insert_rowid()` returns the rowid of the most recent insert made on this same
        // connection.
        return new Parameter(this, 1, "SELECT last_insert_rowid()");
    }

    @Override
    public String getIdentityColumnType() {
        // In SQLite an `INTEGER PRIMARY KEY` column is an alias of the rowid, so the value from
        // `last_insert_rowid()` is that column's key.
        return "INTEGER PRIMARY KEY";
    }

 
    private boolean openDatabase() {
        boolean opened = false;
 
        if (!isOpen()) {

            try {
                Logger.debug(log, "----- Opening database...");
                connection = openConnection(databasePath, 0);
                // `synchronous = NORMAL` makes SQLite sync to disk less often than the FULL
                // setting.
                execSql("PRAGMA synchronous = NORMAL");
 
                if (!lockingEnabled) {
                    setAutoCommit(false);
                }
                Logger.debug(log, "----- Database opened!");
            } catch (Exception e) {
                String message = "The database can't be open.";
                Logger.error(log, message);
                return opened;
            }
        } else {
            Logger.debug(log, "----- DataBase already opened!");
        }
 
        return true;
    }
 
    /**
     * Writes the byte array to a new or overwritten file in 1024-byte chunks. It returns false
     * without touching the disk when `bytes` is null or `path` is null or empty, and also returns
     * false when an IOException occurs.
     */
    private static boolean writeBytesToFile(byte[] bytes, String path) {
        boolean written = false;
        if(bytes != null && !StringUtils.isNullOrEmpty(path)) {
            try {
                OutputStream os = new FileOutputStream(path);
                InputStream is = new ByteArrayInputStream(bytes);
                byte[] buffer = new byte[1024];
                int length;
                // `read` returns -1 once the array is used up, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                 }
                 os.flush();
                 os.close();
                 is.close();
                 written = true;
              } catch (IOException e) {
                Logger.error(log, "Error copy DB.", e);
            }
        }
        return written;
    }
    
    /**
     * Reads the whole source file into one in-memory buffer sized by `file.length()`, then hands
     * it to `writeBytesToFile`. The source is deleted only after that write succeeds and only when
     * `delete` is set. It returns false when the source does not exist.
     */
    private static boolean copyFile(String fromPath, String toPath, boolean delete) {
        boolean exist = false;
        try {
                File file = new File(fromPath);
                if (file.exists()) {
                        byte[] buffer = new byte[(int) file.length()];
                        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
                        reader.read(buffer, 0, buffer.length);
                        reader.close();
                        if (writeBytesToFile(buffer, toPath)) {
                                if (delete) {
                                    file.delete();
                                }
                                exist = true;
                        }
                }
        } catch (IOException e) {
                Logger.error(log, "Error copy DB.", e);
        }
        return exist;
    }

    /**
     * Locates the file by name through `ChannelApplication`. Nothing happens if the file is
     * missing.
     */
    public static void deleteDatabase(String name) {
        File file = ChannelApplication.getDatabaseFile(name);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void setLockingEnabled(boolean enabled) {
        lockingEnabled = enabled;
    }

    /**
     * Rebuilds the database file and leaves it closed. An existing file is replaced by the bundled
     * asset unless `key` is "preventDelete". A missing file is always created from the asset. The
     * file is then opened with flags 268435456 so the handle can be established, and closed again.
     */
    @Override
    public void reset(String key, Object value) {
        
        // Try to open the database otherwise create it
        try {
            Logger.debug(log, "----- Creating database...");
            if (connection != null) {
                close();
            }
            // Any open handle was closed just above, so the file can now be deleted or
            // overwritten.
            File nextFile = new File(databasePath);
            boolean exist = nextFile.exists();
            /* database exists? */
            try {
                if(exist) {
                    /* delete database file */
                    if(!"preventDelete".equals(key)){
                        nextFile.delete();
                        byte[] asset = ChannelApplication.readAsset(databaseName);
                        writeBytesToFile(asset, databasePath);
                    }
                }else{
                    /* create database and open */
                    byte[] asset = ChannelApplication.readAsset(databaseName);
                    writeBytesToFile(asset, databasePath);
                }
                connection = openConnection(databasePath, 268435456);
                Logger.debug(log, "----- Database created!");
            } catch (Exception e) {
                // If preparing or opening the file throws, the file is deleted and opened again
                // with the same flags. This time it is not seeded from the asset.
                Logger.debug(log, "----- CantOpenDBException, recreating...");
                /* delete database file */
                nextFile.delete();
                connection = openConnection(databasePath, 268435456);
                Logger.debug(log, "----- Database created!");
            }
            // Because of this call, `connection` is null when `reset` returns.
            close();
        } catch (Exception e) {
            Logger.error(log, "getConnection", e);
        }
    }
    
    /**
     * Runs the raw SQL and turns each row into a dictionary keyed by attribute alias. `indexes`
     * maps a column name to a String array of {alias, type code}. For example, {"cust_name":
     * ["name", null]} stores column cust_name under "name" using `getString`. Columns missing from
     * `indexes` get a null alias and are skipped with a warning on every row. Rows before index
     * `top` are skipped. The method returns null, not an empty list, when anything throws.
     */
    @Override
    protected Sequence selectPage(Parameter query, Dictionary2 indexes, int top, Object context) {
        Cursor dr = null;
        Sequence result = new ArrayList();
            
        try {
            // starting request
            Logger.debug(log, "----- Starting select command: " + query.text);

            // `time1` measures only `rawQuery`, while `time2` covers mapping the columns and
            // reading all rows. Both values go into the engine log line.
            long start1 = System.currentTimeMillis();
            dr = rawQuery(query.text, new String[]{});
            long time1 = System.currentTimeMillis() - start1;

            long start2 = System.currentTimeMillis();
            int count = dr.getColumnCount();

            String alias[] = new String[count];
            String types[] = new String[count];
            for (int i = 0; i < count; i++) {
                // With no mapping, every column keeps its own name as the alias, and `types` stays
                // all null, which forces the untyped read path.
                if (indexes == null) {
                    alias[i] = dr.getColumnName(i);
                } else {
                    String res[] = (String[]) indexes.get(dr.getColumnName(i));
                    if (res != null) {
                        alias[i] = res[0];
                        types[i] = res[1];
                    } else {
                        alias[i] = null;
                    }
                }
            }

            // Skips rows by advancing the cursor `top` times. For example, `top` = 2 with five
            // rows returns rows three to five. If `top` is at least the row count, the while loop
            // below finds nothing and the result is an empty list.
            for (int i = 0; i < top; i++) {
                dr.moveToNext();
            }

            while (dr.moveToNext()) {

                // Read row
                Dictionary2 row = new Hashtable(count);
                for (int i = 0; i < count; i++) {
                    if (alias[i] == null) {
                        Logger.warn(log, "Unable to map attribute with database name '" + dr.getColumnName(i) + "' for entity - " + query.text);
                    } else {
                        // The typed path is used only when the mapping carries a type code. SQL
                        // NULL is checked first so it stays null and is never read through a typed
                        // getter.
                        if (indexes != null && types[i] != null) {
                            if (dr.isNull(i)) {
                                row.put(alias[i], null);
                            } else if ("0000000051".equals(types[i])) {
                                row.put(alias[i], dr.getBlob(i));
                            } else if ("0000000006".equals(types[i])) {
                                // Integers and doubles are stored as their string forms. For
                                // example, 42 becomes "42" and 1.5 becomes "1.5".
                                row.put(alias[i], Integer.toString(dr.getInt(i)));
                            } else if ("0000000018".equals(types[i])) {
                                row.put(alias[i], Double.toString(dr.getDouble(i)));
                            } else {
                                row.put(alias[i], dr.getString(i));
                            }
                        } else {
                            // Without type information, only a column literally named binaryData
                            // is read as bytes. Every other column is read as a string.
                            if ("binaryData".equals(dr.getColumnName(i))) {
                                row.put(alias[i], dr.getBlob(i));
                            } else {
                                row.put(alias[i], dr.getString(i));
                            }
                        }
                    }
                }
                result.add(row);
            }
            long time2 = System.currentTimeMillis() - start2;
            ((QueryEngine) context).logMessage("(" + time1 + "+" + time2 + ":" + result.count() + ") " + query.text);
            Logger.debug(log, "----- Select command executed!");
        } catch (Exception e) {
            result = null;
            Logger.error(log, query.text, e);
        } finally {
            if (dr != null) {
                try {
                    dr.close();
                } catch (Exception ex) {
                    Logger.warn(log, "Error closing data reader", ex);
                }
            }
        }
        return result;
    }
    
    /**
     * Remembers `context` for later gateway requests. It builds the query through the inherited
     * dialect, asks the handler for the column-to-alias map, and delegates to `selectRows`.
     * Failures are logged and return null.
     */
    @Override
    public Sequence select(String entityName, QueryRules qr, Object context) {
        this.currentContext = context;
        Parameter query = null;
        Sequence result = null;
        try {
            query = buildSelectQuery(entityName, qr, context);
            Dictionary2 indexes = this.handler.getSelectMap(entityName, context);
            result = selectRows(query, indexes, context);
        } catch (Exception e) {
            Logger.error(log, "Select query=" + query, e);
        }
        return result;
    }
    
    @Override
    public String addKeyColumn(Sequence fields, String fieldName, String fieldType, Object context, boolean keyField) {
        // Returning "?" instead of a literal makes key values go into the statement as bound
        // parameters.
        super.addKeyColumn(fields, fieldName, fieldType, context, keyField);
        return "?";
    }

    /**
     * Performs an insert. In prepared mode, each item in `query.items` is a dictionary holding
     * "value" and "attributeType" and is bound in order. The statement is run with
     * `executeInsert`, and the new rowid is returned as a string. In non-prepared mode the SQL
     * text runs directly and null is returned.
     */
    @Override
    protected String renderQuery(Parameter query, boolean prepared, Object context)  {
        String generatedId = null;
        Logger.debug(log, "----- Starting add command...");
        if (prepared) {
            Logger.debug(log, "----- Add command identify...");
            Object statement = prepareStatement(query.text);
            try {
                Logger.debug(log, "----- Add command try...");

                int nrParams = query.items != null ? query.items.count() : 0;
                for (int i = 0; i < nrParams; i++) {
                    Dictionary2 parameter = (Dictionary2)query.items.get(i);
                    String attType = (String) parameter.get("attributeType");
                    // Statement parameter indexes start at 1, so item i binds to position i + 1.
                    bindParameter(statement, i + 1, parameter.get("value"), attType, null);
                }

                long start = System.currentTimeMillis();
                long generatedIdLong = executeInsert(statement);
                long time = System.currentTimeMillis() - start;
                // A returned rowid of 17 becomes "17". If anything above throws, the catch resets
                // the value to null.
                generatedId = Long.toString(generatedIdLong);
                ((QueryEngine) context).logMessage("(" + time + ":id=" + generatedId + ") " + query.text);
                Logger.debug(log, "----- Add command executed!");
            } catch (Exception e) {
                Logger.error(log, "----- Add error", e);
                generatedId = null;
            } finally {
                // The statement is released on both success and failure, because it was prepared
                // outside the try block.
                closeStatement(statement);
            }
        } else {
            Logger.debug(log, "----- Add command else.");
            runStatement(query);
        }

        return generatedId;
    }

    @Override
    public String getDriverName() {
        return null;
    }

    @Override
    protected String buildTopClause(QueryRules qr, Object context) {
        // Only DISTINCT is rendered here. Row limits are rendered as LIMIT/OFFSET by
        // `buildGroupBy`.
        return qr.isDistinct() ? "DISTINCT" : "";
    }

    /**
     * The driver-specific binders each receive the object returned by `prepareStatement` and a
     * 1-based parameter index.
     */
    protected abstract void bindDouble(Object statement, int index, double value);

    protected abstract void bindLong(Object statement, int index, long value);

    protected abstract void bindBlob(Object statement, int index, byte[] value);

    protected abstract void bindString(Object statement, int index, String value);

    /**
     * Converts the value with `convertToDatabase`, and a null result binds SQL NULL. Otherwise the
     * type code chooses both the binder and the Java cast. The first group needs a Long or
     * Boolean, the second a String, three single codes need a DateTime, another pair needs a
     * Double, one code needs a byte array, and any other code is treated as a String. A failed
     * cast is caught and logged, so that parameter is not bound.
     */
    protected void bindParameter(Object statement, int index, Object value, String type, Object context) {
        Object toDatabase = convertToDatabase(value, type, context);
        if (toDatabase == null)
            bindNull(statement, index);
        else {
            try {
                // the bind call is chosen by the attribute type code
                if ("0000000004".equals(type) ||
                    "0000000006".equals(type) ||
                    "0000000010".equals(type) ||
                    "0000000012".equals(type) ||
                    "0000000015".equals(type)) {
                    long longValue;
                    // Booleans are stored as integers, so true binds as 1 and false binds as 0.
                    if (toDatabase instanceof Boolean) {
                        boolean booleanValue = ((Boolean)toDatabase).booleanValue();
                        longValue = booleanValue ? 1 : 0;
                    } else {
                        longValue = ((Long)toDatabase).longValue();
                    }
                    bindLong(statement, index, longValue);
                } else if(
                    "0000000016".equals(type) ||
                    "0000000005".equals(type) ||
                    "0000000009".equals(type) ||
                    "0000000011".equals(type) ||
                    "0000000013".equals(type) ||
                    "0000000014".equals(type) ||
                    "0000000017".equals(type) ||
                    "0000000022".equals(type) ||
                    "0000000023".equals(type) ||
                    "0000000024".equals(type) ||
                    "0000000025".equals(type) ||
                    "0000000027".equals(type) ||
                    "0000000029".equals(type) ||
                    "0000000030".equals(type) ||
                    "0000000047".equals(type) ||
                    "0000000032".equals(type) ||
                    "0000000045".equals(type) ||
                    "0000000046".equals(type) ||
                    "0000000049".equals(type) ||
                    "0000000052".equals(type) ||
                    "0000000061".equals(type)) {
                    bindString(statement, index, (String)toDatabase);
                } else if (
                    "0000000019".equals(type)) {
                    // DateTime values are stored as text using the time, date or date-time
                    // formatter from `StringUtils`, depending on the code.
                    bindString(statement, index, StringUtils.formatTime((DateTime)toDatabase));
                } else if(
                    "0000000007".equals(type)) {
                    bindString(statement, index, StringUtils.formatDate((DateTime)toDatabase));
                } else if(
                    "0000000008".equals(type)) {
                    bindString(statement, index, StringUtils.formatDateTime((DateTime)toDatabase));
                } else if(
                    "0000000018".equals(type) ||
                    "0000000021".equals(type)) {
                    bindDouble(statement, index, ((Double)toDatabase).doubleValue());
                } else if(
                    "0000000051".equals(type)) {
                    bindBlob(statement, index, (byte[])toDatabase);
                } else {
                    // Codes not listed above fall back to text, so the converted value must be a
                    // String.
                    bindString(statement, index, (String)toDatabase);
                }
            } catch (Exception ex) {
                Logger.error(log, "bindToDatabase", ex);
            }
        }
    }
    
    public Dictionary2 getTableInfo(String table) {
        if (!tableInfoCache.contains(table)) {
                Dictionary2 result = new Hashtable();
                Cursor c = rawQuery("PRAGMA table_info ('" + table.replace("'", "''") + "')", new String[0]);
                while (c.moveToNext()) {
                    result.put(
                            c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("type"))
                    );
                }
                c.close();
                
                tableInfoCache.put(table, result);
        }
        return (Dictionary2)tableInfoCache.get(table);
    }

    /**
     * Handles only requests addressed to "ConnectionWear" plus `databaseName`, and ignores all
     * others. The JSON carries "operation", "entity" and, depending on the operation, "rules",
     * "attributes", "arguments", "elements", "keysNames" or "keysValues". For example,
     * {"operation":"read","entity":"Customer"} runs `select`. Every handled request gets a reply
     * with the same `threadId`. An unknown operation, a missing operation or a failure answers
     * with the serialized null result.
     */
    @Override
    public void deliver(String connectionName, String jsonRequest, long threadId) {
        if (("ConnectionWear" + databaseName).equals(connectionName)) {
            Object result = null;
            Dictionary2 message = (Dictionary2) Deserializer.deserialize(jsonRequest);
            String operation = (String) message.get("operation");

            QueryRules rules = null;
            if (message.get("rules") != null) {
                // Rules are optional. Without them, `rules` stays null and is passed on as null.
                rules = new QueryRules((Dictionary2) message.get("rules"));
            }

            try{
                switch (operation) {
                    case "read": {
                        // Gateway calls reuse `currentContext`, so they depend on a prior `select`
                        // having stored a usable context.
                        result = select((String) message.get("entity"), rules, currentContext);
                        break;
                    }
                    case "readCount": {
                        result = countRows((String) message.get("entity"), rules, currentContext);
                        break;
                    }
                    case "create": {
                        result = insert((String) message.get("entity"), (Dictionary2) message.get("attributes"), currentContext);
                        break;
                    }
                    case "createList": {
                        result = insertList((String) message.get("entity"), (Sequence) message.get("elements"), currentContext);
                        break;
                    }
                    case "update": {
                        result = updateRow((String) message.get("entity"), (Dictionary2) message.get("arguments"), rules, currentContext);
                        break;
                    }
                    case "updateList": {
                        result = updateRows((String) message.get("entity"), (Sequence) message.get("elements"),
                                (Sequence) message.get("keysNames"), (Sequence) message.get("keysValues"), currentContext);
                        break;
                    }
                    case "delete": {
                        result = deleteRows((String) message.get("entity"), rules, currentContext);
                        break;
                    }
                    case "columnTypes": {
                        result = getColumnTypes((String) message.get("entity"), currentContext);
                        break;
                    }
                }
            } catch (Exception e) {
                // failures are answered with a null result
            }

            // This runs after the try, so the reply is sent even when the operation threw.
            String serialResult = Serializer.serialize(result);
            WearGateway.deliverToListener(this, connectionName, serialResult, threadId);
        }
    }

    /**
     * Builds a one-row select for the entity and reads only the column names from the cursor,
     * which are available even when the table has no rows. Every column gets the code
     * "0000000005", except binaryData, which gets "0000000051". It returns null if the query
     * fails.
     */
    @Override
    public Dictionary2 getColumnTypes(String entityName, Object context) {
            QueryRules qr = new QueryRules();
            qr.setCount(1);
            Parameter query = this.buildSelectQuery(entityName, qr, context);
            Cursor dr = null;

            try {
                    dr = rawQuery(query.text, new String[0]);
                    dr.moveToNext();

                    Dictionary2 dict = new Hashtable();
                    for (int c = 0; c < dr.getColumnCount(); c++) {
                            String colname = dr.getColumnName(c);
                            String coltypeName = "0000000005";
                            if ("binaryData".equals(colname)) {
                                coltypeName = "0000000051";
                            }
                            dict.put(colname, coltypeName);
                    }
                    return dict;
            } catch (Exception e) {
                    Logger.error(log, query.text, e);
                    return null;
            } finally {
                    if (dr != null) {
                            try {
                                    dr.close();
                            } catch (Exception ex) {
                                    Logger.warn(log, "Error closing data reader", ex);
                            }
                    }
            }
    }

    /**
     * `flags` is passed straight to the driver. `openDatabase` uses 0, and `reset` uses 268435456.
     */
    protected abstract Object openConnection(String path, int flags);

    protected abstract boolean isOpen();

    protected abstract void closeConnection();

    protected abstract void bindNull(Object statement, int index);

    @Override
    public boolean isConnected() {
        // Returns false regardless of `connection`. `ensureOpen` is the method that checks the
        // handle.
        return false;
    }

    /**
     * Returns false without opening anything when `connection` is null, whether it was never
     * opened or has been closed. Otherwise `openDatabase` reopens the handle if `isOpen` reports
     * it closed.
     */
    @Override
    public boolean ensureOpen() { // check if database is open
        if (connection == null) {
                return false;
        }
        return openDatabase();
    }
    
    /**
     * Takes the name from the "database" property, or falls back to the "database.host" setting.
     * It resolves the file through `ChannelApplication` and registers this object for gateway
     * requests. It returns true only when the database file exists after the optional seeding, and
     * false otherwise or when an exception occurs.
     */
    @Override
    public boolean init(Dictionary2 properties) {
        try {
            databaseName = (String) properties.get("database");
            if (StringUtils.isNullOrEmpty(databaseName)) {
                databaseName = Settings.getString("database.host", "MORE.db3");
            }

            File file = ChannelApplication.getDatabaseFile(databaseName);
            databasePath = file.getAbsolutePath();

            WearGateway.registerListener(this);

            /* seed the database from the configured startup file */
            if(!file.exists() && Settings.getString("database.startup")!=null){
                // `mkdirs` also creates the file path itself as a directory, and the following
                // `delete` removes that empty leaf. This leaves the parent directories in place
                // for the copy.
                file.mkdirs();
                file.delete();
                // Passing true moves the startup file: its source is deleted after a successful
                // copy.
                copyFile(Settings.getString("database.startup"), databasePath, true);
            }

            if(file.exists()){
                /* clear cache */
                tableInfoCache = new Hashtable();
                openDatabase();
                return true;
            }else{
                file.mkdirs();
                file.delete();
            }
        } catch (Exception ex) {
            // Any failure leaves no handle, so later `ensureOpen` calls return false.
            connection = null;
        }
        return false;
    }

    @Override
    public Parameter buildTableExistsQuery(String tableName, Object context) {
        // The handler resolves the entity to its table name, and `formatColumnValue` renders that
        // name as a literal with code "0000000005". Square brackets quote identifiers in SQLite.
        // The query returns a row only if the table exists.
        String name = formatColumnValue(this.handler.getTableName(tableName, context), "0000000005", context);
        String q = "SELECT * FROM [SQLITE_MASTER] WHERE [TYPE]='table' AND [NAME]=" + name;
        return new Parameter(this, 1, q);
    }

    /**
     * Runs SQL text with no parameters. It returns 1 when `execSql` completes and -1 when it
     * throws. Failures of query types 4 and 5 are not logged as errors.
     */
    @Override
    protected int runStatement(Parameter query) {
        int rows = 1;
        long time = 0;
        try {
            long start = System.currentTimeMillis();
            execSql(query.text);
            time = System.currentTimeMillis() - start;
            Logger.debug(log, "(" + time + ":rows=" + rows + ") " + query.text);
        } catch (Exception e) {
            if (query.type != 5 && query.type != 4) {
                Logger.error(log, "Execute method", e);
            }
            rows = -1;
        }
        return rows;
    }

    protected abstract void execSql(String sql);

    /**
     * Works like the prepared insert path but runs `executeUpdate`. It returns 1 on success and -1
     * on failure. Non-prepared queries go to `runStatement`.
     */
    @Override
    protected int runStatementChecked(Parameter query, boolean prepared, Object context) {
        int result = 1;
        if (prepared) {
            Object statement = prepareStatement(query.text);
            try {
                Logger.debug(log, "----- Starting update command...");

                int nrParams = query.items != null ? query.items.count() : 0;
                for (int i = 0; i < nrParams; i++) {
                    Dictionary2 parameter = (Dictionary2) query.items.get(i);
                    String attType = (String) parameter.get("attributeType");
                    bindParameter(statement, i + 1, parameter.get("value"), attType, null);
                }

                long start = System.currentTimeMillis();
                executeUpdate(statement);
                long time = System.currentTimeMillis() - start;
                ((QueryEngine) context).logMessage("(" + time + ":rows=" + result + ") " + query.text);
                Logger.debug(log, "----- Update command executed!");
            } catch (Exception ex) {
                result = -1;
                Logger.error(log, "update error", ex);
            } finally {
                closeStatement(statement);
            }
        } else {
            result = runStatement(query);
        }
        return result;
    }

    @Override
    protected String buildGroupBy(QueryRules qr, Object context) {
        // Renders the LIMIT clause. For example, count 20 with offset 40 gives "LIMIT 20 OFFSET
        // 40". A count of 0 gives an empty string and the offset is dropped, because SQLite
        // accepts OFFSET only after a LIMIT.
        StringBuffer sb = new StringBuffer();
        if (qr.getCount() > 0) {
            sb.append("LIMIT ").append(qr.getCount());
            if (qr.getOffset() > 0) {
                sb.append(" OFFSET ").append(qr.getOffset());
            }
        }
        return sb.toString();
    }

    protected abstract Object prepareStatement(String sql);

    protected abstract void executeUpdate(Object statement);

    protected abstract long executeInsert(Object statement);

    protected abstract void closeStatement(Object statement);
 
    /**
     * Updates many rows with one prepared statement inside one transaction. Each item in
     * `query.items` has "attribute", "isKey" and "attributeType". Key items take their value from
     * the per-row `where` map, and the others take it from the row. On any failure the transaction
     * is rolled back and an unchecked-thrown Exception replaces the original one.
     */
    @Override
    protected int updateBatch(String entityName, Sequence values, Sequence attrKeysNames, Sequence multiValuesList, Object context) {
        Parameter query;
        try {
            // The first row's keys define the column set used for every row. Without
            // `multiValuesList`, key columns are removed so they appear only in the WHERE clause.
            // For example, rows {id:1, name:"A"} with keys [id] give SET name and WHERE id.
            Sequence keys = new ArrayList(((Dictionary2)values.get(0)).keys());
            if (multiValuesList == null) {
                for (int c = 0; c < attrKeysNames.count(); c++) {
                    keys.remove((String) attrKeysNames.get(c));
                }
            }
            query = buildUpdateStatement(entityName, keys, attrKeysNames, context);
        } catch (Exception e) {
            throw e;
        }

        Object statement = null;
        long time = 0;
        try {
            long start = System.currentTimeMillis();

            beginTransaction();
            statement = prepareStatement(query.text);
            for (int r = 0; r < values.count(); r++) {
                Dictionary2 qrow = (Dictionary2) values.get(r);
                Dictionary2 where = new Hashtable();

                // Without `multiValuesList`, key values come from the row itself. With it, row r
                // takes its key values by position from `multiValuesList[r]`. For example, [[7]]
                // gives id = 7, and the keys also stay in the SET list.
                if (multiValuesList == null) {
                    // query not parameterized --> add values from command items to where values
                    for (int c = 0; c < attrKeysNames.count(); c++) {
                        where.put(attrKeysNames.get(c),
                                qrow.get(attrKeysNames.get(c)));
                    }
                } else {
                    // query parametrized --> for each item add to where items the corresponding values
                    for (int c = 0; c < attrKeysNames.count(); c++) {
                        where.put(attrKeysNames.get(c),
                                ((Sequence) multiValuesList.get(r)).get(c));
                    }
                }

                for (int c = 0; c < query.items.count(); c++) {
                    Dictionary2 qvalue = (Dictionary2) query.items.get(c);
                    String field = (String) qvalue.get("attribute");
                    boolean isKey = ((Boolean) qvalue.get("isKey")).booleanValue();
                    Object value = isKey ? where.get(field) : qrow.get(field);
                    String fieldType = (String) qvalue.get("attributeType");
                    bindParameter(statement, c + 1, value, fieldType, context);
                }

                // The same prepared statement is run for each row with that row's bindings.
                executeUpdate(statement);
            }
            commit();
            time = System.currentTimeMillis() - start;
            Logger.debug(log, "[" + this.recordId + "](" + time + ":rows=" + values.count() + ") " + query.text);
        } catch (Exception e) {
            rollback();
            Logger.error(log, "Update query=" + query, e);
            // `rethrow` throws the exception itself, and the `throw` keyword only satisfies the
            // compiler.
            throw rethrow(new Exception("update by parameters failed"));
        } finally {
            if (statement != null) {
                closeStatement(statement);
            }
        }
        return 1;
    }
 
    protected abstract Cursor rawQuery(String query, String[] args);
 
    @Override
    public int alterColumn(String entityName, String attributeName, String dataType, String dbDataType, Object context) {
        // SQLite has no ALTER COLUMN, so a changed type is only reported as a warning. The method
        // always returns 0.
        if (columnChanged(entityName, attributeName, dataType, dbDataType)) {
            Logger.warn(log, entityName + "." + attributeName + " ALTER COLUMN clause not supported");
        }
        return 0;
    }
 
    protected abstract void setAutoCommit(boolean enabled);
 
    @Override
    public boolean columnExists(String entityName, String dbColumnName, Object context) {
         // Reads from the cached table info, so a column added after the table was first cached is
         // not seen until the cache is replaced.
         return getTableInfo(entityName).contains(dbColumnName);
    }
    
    /**
     * Inserts every row with one prepared statement inside one transaction, and returns the rowid
     * of the last row. Earlier rows run with `executeUpdate`, and only the last runs with
     * `executeInsert`. For example, three rows give two updates and one insert. With no rows,
     * nothing executes and "-1" is returned. Any failure rolls back and throws.
     */
    @Override
    protected String buildMultiRowValues(String entityName, Sequence values, Object context) {
        Parameter query;
        String generatedId = null;
        try {
            query = buildInsertBatchQuery(entityName, values, context);
        } catch (Exception e) {
            throw e;
        }

        Object statement = null;
        long time;
        try {
            // insert all records in a single transaction
           long start = System.currentTimeMillis();
            beginTransaction();
            statement = prepareStatement(query.text);
            long generatedIdLong = -1;
            Sequence queryValues = query.items;
            int nrParams = queryValues.count();

            for (int r = 0; r < values.count(); r++) {
                Dictionary2 qrow = (Dictionary2) values.get(r);
                for (int c = 0; c < nrParams; c++) {
                    Dictionary2 qvalue = (Dictionary2) queryValues.get(c);
                    String fieldType = (String) qvalue.get("attributeType");
                    Object value = qrow.get(qvalue.get("attribute"));

                    bindParameter(statement, c + 1, value, fieldType, context);
                }

                if (r + 1 == values.count()) {
                    generatedIdLong = executeInsert(statement);
                } else {
                    executeUpdate(statement);
                }
            }
            commit();
            time = System.currentTimeMillis() - start;
            Logger.debug(log, "[" + this.recordId + "](" + time + ":rows=" + values.count() + ") " + query.text);
            generatedId = Long.toString(generatedIdLong);
        } catch (Exception e) {
            rollback();
            Logger.error(log, "Add query=" + query, e);
            throw rethrow(new Exception("add by parameters failed"));
        } finally {
            if (statement != null) {
                closeStatement(statement);
            }
        }

        return generatedId;
    }

    @Override
    public String getTag() {
        // The tag uses a different prefix from the wear connection name checked in `deliver`.
        return "ConnectionSQL" + databaseName;
    }

    public boolean columnChanged(String entityName, String attr, String attrType, String dbAttrType) {
        Dictionary2 map = getTableInfo(entityName);
        String origType = (String) map.get(attr);
        String newType = mapColumnType(attrType, dbAttrType);
        return !origType.equals(newType);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
