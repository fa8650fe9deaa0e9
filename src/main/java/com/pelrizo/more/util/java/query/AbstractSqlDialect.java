/*
 * Builds SQL statement text for a database layer and runs it through abstract hooks that a
 * concrete dialect supplies. Public operations such as select, countRows, updateRows, insertList
 * and the create, drop and exists family each call a build method that assembles a Parameter from
 * quoted identifiers, formatted literals and clause helpers. That Parameter is then passed to
 * runStatement, runStatementChecked, selectPage or renderQuery. Table and column names are
 * resolved through the inherited handler, so an unmapped column yields null from quoteColumn and
 * is left out of the clause being built. Most values are written inline as literals by
 * formatValue; image-typed values and batch placeholders are instead collected as column entries
 * in a Sequence that the Parameter carries. Most operations log the failing statement and turn any
 * failure into an undeclared rethrow.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.Order;
import com.pelrizo.more.util.java.rules.OrderList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

/**
 * Subclasses must supply selectPage, runStatement, runStatementChecked, renderQuery, updateBatch
 * and buildMultiRowValues. The small getters near the end (quote marks, identifier delimiters,
 * separators, statement end, identity type) are read by every builder here, so overriding one
 * changes the text of every statement that uses it. The list, lookup, next id, guid and trigger
 * builders return null in this class, so fetch, lookup, nextId, newGuid and createTrigger pass a
 * null Parameter on unless a subclass overrides them.
 */
public abstract class AbstractSqlDialect extends AbstractDatabase {
    /**
     * The AbstractSqlDialect logger.
     */
    private static final Logger log = new Logger();

    /**
     * The number of value characters after which a batched insert statement is split.
     */
    protected final static int charLimit = Settings.getInt("char.limit", 400);

    /**
     * Group the Sequence of rows by the columns they have.
     * 
     * @param rows the Sequence of rows to group.
     */
    protected static Sequence groupRows(Sequence rows) {
        // Groups are keyed by the row's column names, sorted and then concatenated. For example,
        // {b:1,a:2} and {a:3,b:4} both get the key "ab" and land in the same list, whatever order
        // their keys were enumerated in.
        Dictionary2 groups = new Hashtable();
        for (int i = 0; i < rows.count(); i++) {
            Dictionary2 row = (Dictionary2) rows.get(i);
            ArrayList keys = new ArrayList(row.keys());
            // Sorting makes the key independent of the order in which row.keys() happens to yield
            // the names.
            keys.sort();
            StringBuffer keyBuffer = new StringBuffer();
            for (int k = 0; k < keys.count(); k++) {
                keyBuffer.append((String) keys.get(k));
            }
            String key = keyBuffer.toString();
            // A group's list is created the first time its key is seen. Later rows with the same
            // column set are appended to it, so rows keep their input order within a group.
            if (groups.get(key) == null) {
                groups.put(key, new ArrayList());
            }
            ((Sequence) groups.get(key)).add(row);
        }
        // The groups come back in whatever order groups.value() yields them, not necessarily in
        // the order their first rows appeared in the input.
        return new ArrayList(groups.value());
    }

    /**
     * Updates a Sequence of rows that share the same columns, row by row if there is only one row, else in a batch.
     * 
     * @param tableName the name of the table to use.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param whenMap the Sequence of key values per row, or null to take them from the rows.
     * @param context the context information.
     */
    private int updateGrouped(String tableName, Sequence rows, Sequence whenColumns, Sequence whenMap, Object context) {
        int affected = 0;
        // A group of one row goes through updateEachRow and its plain per-row UPDATE. Larger
        // groups go to the dialect's updateBatch, which receives rows that all share one column
        // set because groupRows built the group that way.
        if (rows.count() == 1) {
            affected = updateEachRow(tableName, rows, whenColumns, whenMap, context);
        }
        else {
            affected = updateBatch(tableName, rows, whenColumns, whenMap, context);
        }
        return affected;
    }

    /**
     * Creates a database with the specified name.
     * 
     * @param name the name of the database to create.
     * @param context the context information.
     */
    @Override
    public void reset(String name, Object context) {
        // Every statement-running method here has the same two-level shape. The inner catch logs
        // the built statement and replaces the failure with a plain Exception that carries only a
        // short message. The outer catch passes that exception, or any Error, through rethrow so
        // it leaves the method unchecked.
        try {
            Parameter parameter = null;
            try {
                // The database name is appended as given, without quoting, so "sales" produces
                // CREATE DATABASE sales.
                parameter = buildCreateDatabaseQuery(name, context);
                runStatement(parameter);
                return;
            }
            catch (Exception ex) {
                // If buildCreateDatabaseQuery itself threw, parameter is still null here and the
                // log line reads "query=null".
                Logger.error(log, "Create database query=" + parameter, ex);
                // The original exception reaches only the log. Callers see a new Exception with
                // this message and no cause attached.
                throw new Exception("create database failed");
            }
        }
        catch (Throwable throwable) {
            // rethrow never returns normally. Writing throw in front of it lets the compiler
            // accept the method without a return value and without a throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Executes the provided parameter.
     *
     * @param parameter the parameter containing what is to be executed.
     * 
     * @return the affected number of rows.
     */
    public int execute(Parameter parameter) {
        // Runs the parameter directly through runStatement, without the allColumns handling that
        // executeStatement requests through runStatementChecked.
        return runStatement(parameter);
    }

    /**
     * Updates the provided columns with the provided values based on the provided QueryRules.
     * 
     * @param tableName the name of the table to use.
     * @param columns the Dictionary2 with the column names where the value must be used.
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the number of updated rows.
     */
    @Override
    public int updateRow(String tableName, Dictionary2 columns, QueryRules options, Object context) {
        try {
            Parameter parameter = null;
            try {
                // When options has no active filter, the WHERE part comes back empty and the
                // UPDATE applies to every row of the table.
                parameter = buildUpdateQuery(tableName, columns, options, context);
                // Runs through executeStatement, so runStatementChecked is called with allColumns
                // set; the DDL methods call runStatement directly instead.
                return executeStatement(parameter, context);
            }
            catch (Exception ex) {
                Logger.error(log, "Update query=" + parameter, ex);
                throw new Exception("update failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Updates the provided rows in the provided tableName.
     * With more than one row the rows are grouped by their columns and each group is updated on its own.
     *
     * @param tableName the name of the table to use.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param whenMap the Sequence of key values per row, or null to take them from the rows.
     * @param context the context information.
     *
     * @return the number of rows modified by the last update.
     */
    @Override
    public int updateRows(String tableName, Sequence rows, Sequence whenColumns, Sequence whenMap, Object context) {
        int affected = 0;
        // Only input with more than one row is grouped. A single row is updated directly. An empty
        // Sequence reaches updateEachRow, whose loop never runs, so the result is 0.
        if (rows.count() > 1) {
            Sequence groups = groupRows(rows);
            for (int i = 0; i < groups.count(); i++) {
                // affected is overwritten for each group, so only the last group's count is
                // returned. For example, with groups of 3 and 2 rows the caller sees what the
                // 2-row group's update reported.
                affected = updateGrouped(tableName, (Sequence) groups.get(i), whenColumns, whenMap, context);
            }
        }
        else {
            affected = updateEachRow(tableName, rows, whenColumns, whenMap, context);
        }
        return affected;
    }

    /**
     * Creates a table with the specified name and columns.
     * 
     * @param tableName the name of the table to create.
     * @param columns the columns to create into the database.
     * @param headerColumnName the key of the column name in each column description.
     * @param headerColumnType the key of the column type in each column description.
     * @param columnSize the key of the column size in each column description.
     * @param context the context information.
     */
    @Override
    public int createTable(String tableName, Sequence columns, String headerColumnName, String headerColumnType, String columnSize, Object context) {
        try {
            Parameter parameter = null;
            try {
                // columns holds one Dictionary2 per new column, read through the three header
                // keys. An id column is always placed first by the builder, ahead of these.
                parameter = buildCreateTableWithColumns(tableName, columns, headerColumnName, headerColumnType, columnSize, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Create table query=" + parameter, ex);
                throw new Exception("create table failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates a trigger in the database.
     *
     * @param tableName the name of the table to create the trigger in.
     * @param triggerName the name of the trigger to create.
     * @param event the event to trigger on.
     * @param code the trigger's code.
     * @param keyColumns the Sequence of key column names.
     * @param context the context information.
     *
     * @return the number of rows affected.
     */
    public int createTrigger(String tableName, String triggerName, String event, String code, Sequence keyColumns, Object context) {
        try {
            Parameter parameter = null;
            try {
                // buildCreateTriggerQuery returns null in this class, so unless a subclass
                // overrides it, runStatement is handed null here.
                parameter = buildCreateTriggerQuery(tableName, triggerName, event, code, keyColumns, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Create trigger query=" + parameter, ex);
                throw new Exception("create trigger failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates an index in the provided tableName.
     *
     * @param tableName the name of the table to create the index in.
     * @param indexName the name of the index to create.
     * @param isUnique if the index is to unique or not.
     * @param options the options to create the index with.
     * @param columns the Sequence of column names for this index.
     * @param keyColumns a further Sequence of column names, not used by this implementation.
     * @param context the context information.
     *
     * @return the number of rows affected.
     */
    @Override
    public int createIndex(String tableName, String indexName, boolean isUnique, Dictionary2 options, Sequence columns, Sequence keyColumns, Object context) {
        try {
            Parameter parameter = null;
            try {
                // The default buildCreateIndexQuery reads only the table, index name, uniqueness
                // flag and columns. options and keyColumns are passed through for subclasses.
                parameter = buildCreateIndexQuery(tableName, indexName, isUnique, options, columns, keyColumns, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Create index query=" + parameter, ex);
                throw new Exception("create index failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Selects rows with the provided parameter, skipping the first offset rows.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param selectMap the Dictionary2 object with the selected columns, or null.
     * @param offset the number of rows to skip.
     * @param context the context information.
     * 
     * @return the Sequence of selected rows as Dictionary2 objects with 'columnName' as key and 'rowColumnValue' as value.
     */
    protected abstract Sequence selectPage(Parameter parameter, Dictionary2 selectMap, int offset, Object context);

    /**
     * Selects the rows of the provided parameter.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param selectMap the Dictionary2 object with the selected columns, or null.
     * @param context the context information.
     * 
     * @return the Sequence of rows.
     */
    public Sequence selectRows(Parameter parameter, Dictionary2 selectMap, Object context) {
        // An offset of 0 means selectPage skips no rows.
        return selectPage(parameter, selectMap, 0, context);
    }

    /**
     * Selects all the information that the parameter provides in the provided context.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param context the context information.
     * 
     * @return the Sequence of rows.
     */
    public Sequence selectAll(Parameter parameter, Object context) {
        return selectRows(parameter, null, context);
    }

    /**
     * Selects a Sequence of records from the provided select entity and context.
     * 
     * @param selectEntity the entity to use in the select.
     * @param options the QueryRules to use.
     * @param context the context information.
     * 
     * @return the Sequence of rows.
     */
    @Override
    public Sequence select(String selectEntity, QueryRules options, Object context) {
        try {
            Parameter parameter = null;
            try {
                // Paging is split between the statement and selectPage. When both offset and count
                // are positive, the statement is built to fetch count+offset rows and selectPage
                // then drops the first offset of them.
                int offset = options.getOffset();
                int count = options.getCount();
                // Example: offset 20 and count 10 produce TOP (30) in the text, and rows 21 to 30
                // are returned. With a count of 0 the count is left alone, so the statement has no
                // limit and selectPage still applies the offset.
                if (offset > 0 && count > 0) {
                    options.setCount(count + offset);
                }
                parameter = buildSelectQuery(selectEntity, options, context);
                // The count is restored right after building, so the caller's QueryRules ends up
                // with the count it came in with.
                options.setCount(count);
                // The select map is taken from the handler for this entity, not from options.
                return selectPage(parameter, handler.getSelectMap(selectEntity, context), offset, context);
            }
            catch (Exception ex) {
                Logger.error(log, "Select query=" + parameter, ex);
                throw new Exception("select failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns a parameter with the text <tt>UPDATE <i>tableName</i> SET <i>column</i>=CASE WHEN ... THEN ... END[,...] [WHERE ...]</tt>.
     *
     * @param tableName the name of the table to update.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param options the QueryRules for the where clause.
     * @param context the context information.
     */
    protected Parameter buildKeyedUpdate(String tableName, Sequence rows, Sequence whenColumns, QueryRules options, Object context) {
        ArrayList columnNames = new ArrayList();
        StringBuffer query = new StringBuffer();
        query.append("UPDATE");

        // The table name goes through quoteTableName, so any database and schema prefix from the
        // handler applies.
        query.append(" ").append(quoteTableName(tableName, context));

        // buildCaseAssignments writes the image-typed values it cannot inline into columnNames, so
        // the Parameter's entries follow their order in the SET text.
        query.append(" ").append(buildCaseAssignments(tableName, rows, whenColumns, columnNames, context));
        // The WHERE comes from options. updateByKeys fills options with IN rules, so only the
        // listed keys are touched.
        query.append(" ").append(buildWhereFromOptions(tableName, options, context));

        return new Parameter(this, 2, query.toString(), columnNames);
    }

    /**
     * Returns a parameter with the text <tt>UPDATE <i>tableName</i> SET <i>column</i>=<i>keyValue</i> [<i>column</i>=<i>keyValue</i>]... [WHERE <i>column</i>=<i>keyValue</i>][ AND <i>column</i>=<i>keyValue</i>]...</tt>.
     * The values are prepared for later filling and consequent execution.
     *
     * @param tableName the name of the table to update.
     * @param commonColumns the Sequence of common columns.
     * @param whenColumns the Sequence of key column names.
     * @param context the context information.
     */
    protected Parameter buildUpdateStatement(String tableName, Sequence commonColumns, Sequence whenColumns, Object context) {
        ArrayList columnNames = new ArrayList();
        StringBuffer query = new StringBuffer();
        query.append("UPDATE");

        query.append(" ").append(quoteTableName(tableName, context));

        // Each SET column becomes a placeholder entry with a null value in columnNames. The WHERE
        // then adds its K_ key entries after them, so the entries follow the order of the text:
        // set columns first, key columns last.
        query.append(" ").append(buildSetClauseList(tableName, commonColumns, columnNames, context));
        query.append(" ").append(buildWhereClause(tableName, whenColumns, columnNames, context));

        return new Parameter(this, 2, query.toString(), columnNames);
    }

    /**
     * Returns a parameter with the text <tt>SELECT [DISTINCT] COUNT(*) AS <i>alias</i> FROM <i>tableName</i>[ WHERE <i>field</i>=<i>keyValue</i>][ AND <i>field</i>=<i>keyValue</i>]...</tt>.
     *
     * @param tableName the name of the table to query.
     * @param countAlias the name of the column to show the count under.
     * @param options the QueryRules to use.
     * @param context the context information.
     */
    public Parameter buildCountQuery(String tableName, String countAlias, QueryRules options, Object context) {
        StringBuffer buffer = new StringBuffer();
        // A non-empty preamble is written as its own statement ahead of the SELECT, separated by
        // getStatementEnd. A postscript is appended the same way after the main statement.
        String preamble = getPreamble(tableName, context);
        if (!StringUtils.isEmpty(preamble)) {
            buffer.append(preamble).append(getStatementEnd());
        }
        // With distinct set and one filter the text reads, for example, SELECT DISTINCT COUNT(*)
        // AS [count] FROM [orders] WHERE [city]='Rome'.
        buffer.append("SELECT");
        if (options.isDistinct()) {
            buffer.append(" DISTINCT");
        }
        buffer.append(" COUNT(*)");
        // The alias is quoted as an identifier. countRows passes "count" and reads the same key
        // back from the first row, so the two must stay in step.
        buffer.append(" AS ").append(quoteIdentifier(countAlias));
        buffer.append(" ").append(buildFromClause(tableName, context));
        // With no filters the WHERE text is empty and the count covers the whole table.
        String whereClause = buildWhereFromOptions(tableName, options, context);
        if (!StringUtils.isEmpty(whereClause)) {
            buffer.append(" ").append(whereClause);
        }
        String postscript = getPostscript(tableName, context);
        if (!StringUtils.isEmpty(postscript)) {
            buffer.append(getStatementEnd()).append(postscript);
        }
        return new Parameter(this, 1, buffer.toString());
    }

    /**
     * Joins the formatted values with the list separator.
     */
    protected String joinValues(Sequence values, String columnType, Object context) {
        StringBuffer list = new StringBuffer();
        // A null Sequence gives an empty string, which appendInRule then treats as an empty set.
        if (values != null) {
            for (int i = 0; i < values.count(); i++) {
                // Example: the values a and b with a quoted type code and the default separator
                // give 'a','b'.
                if (i > 0) {
                    list.append(getListSeparator());
                }
                list.append(formatColumnValue(values.get(i), columnType, context));
            }
        }
        return list.toString();
    }

    /**
     * Adds the column as a parameter to be bound in the insert later.
     * @param columns The data structure where all the needed information for the query is saved.
     * @param columnName the name of the column that contains the field we want to reference.
     * @param columnType the columnType of the column.
     * @param columnValue the value to use in the column.
     */
    public String addColumn(Sequence columns, String columnName, String columnType, Object columnValue) {
        // Non-key entries are bound under the column's own name, with no prefix.
        return addKeyColumn(columns, columnName, columnType, columnValue, false);
    }

    /**
     * Adds the column as a parameter to be bound later, named with a "K_" prefix if it is a key column.
     * @param columns The data structure where all the needed information for the query is saved.
     * @param columnName the name of the column that contains the field we want to reference.
     * @param columnType the columnType of the column.
     * @param columnValue the value to use in the column.
     * @param isKey boolean flag to indicate if this is a key column
     *
     * @return the String with the column name for usage in the final query.
     */
    public String addKeyColumn(Sequence columns, String columnName, String columnType, Object columnValue, boolean isKey) {
        // Each call appends one Dictionary2 describing a placeholder: the source column, its type
        // code, its value, the key flag and the name it is bound under.
        Dictionary2 column = new Hashtable();
        column.put("attribute", columnName);
        column.put("attributeType", columnType);
        column.put("value", columnValue);
        column.put("isKey", isKey);
        if (isKey) {
            // Key entries get a K_ prefix in their name. A column that is both assigned and
            // matched in one UPDATE therefore yields two differently named entries, for example
            // name and K_name.
            column.put("name", "K_" + columnName);
        }
        else {
            column.put("name", columnName);
        }
        columns.add(column);
        // The bare column name goes into the statement text in both cases, never the K_ form.
        return columnName;
    }

    /**
     * Renders a Parameter object into a valid SQL query text and values.
     * 
     * @param parameter the Parameter to be rendered.
     * @param allColumns if the returned query should treat each value as a field.
     * @param context the context information.
     * 
     * @return the rendered query.
     */
    protected abstract String renderQuery(Parameter parameter, boolean allColumns, Object context);

    /**
     * Builds the where clause for the query.
     *
     * @param options the options to use in the query.
     * @param entity the name of the entity to use.
     * @param context the context information.
     *
     * @return the where clause for the query.
     */
    protected String buildWhere(FilterList options, String entity, Object context) {
        // Conditions are collected into five buckets by kind and joined at the end. The output
        // order therefore depends on comparison type, not on the order in which the filters were
        // added.
        StringBuffer equalRules = new StringBuffer();
        StringBuffer containsRules = new StringBuffer();
        StringBuffer likeRules = new StringBuffer();
        StringBuffer inRules = new StringBuffer();
        StringBuffer groupRules = new StringBuffer();
        // Types are looked up by the filter's attribute as given, before any column mapping.
        Dictionary2 columnTypes = handler.getColumnTypes(entity, context);
        // Every condition at this level is joined with this list's type text surrounded by spaces.
        // Nested lists build their own delimiter from their own type.
        String delim = " " + options.getType() + " ";
        for (int i = 0; i < options.getCount(); i++) {
            Filter option = options.get(i);
            // Inactive filters are skipped entirely, including nested lists.
            if (option.getActive()) {
                if (option instanceof FilterList) {
                    // A nested FilterList is built recursively and wrapped in parentheses. If it
                    // yields nothing it is dropped, so no empty () is ever emitted.
                    String result = buildWhere((FilterList) option, entity, context);
                    if (result.length() > 0) {
                        appendSeparator(groupRules, delim);
                        groupRules.append("(").append(result).append(")");
                    }
                }
                else {
                    ColumnRule rule = (ColumnRule) option;
                    ComparisonType type = rule.getComparisonType();
                    String attribute = rule.getAttribute();
                    Object value = rule.getValue();

                    String columnName = quoteColumn(entity, attribute, context);

                    // Attributes the handler cannot map give a null or empty name. They are left
                    // out of the clause instead of causing a failure.
                    if (columnName == null || columnName.length() == 0) {
                        continue; //should not be added to query
                    }
                    String columnType = (String) columnTypes.get(attribute);
                    if (type == ComparisonType.EQUAL) {
                        appendSeparator(equalRules, delim);
                        equalRules.append(columnName);
                        // A null value becomes IS NULL, because =NULL would never match.
                        if (value == null) {
                            equalRules.append(" IS NULL");
                        }
                        else {
                            equalRules.append("=").append(formatValue(value, columnType, false, context));
                        }
                    }
                    else if (type == ComparisonType.NOT_EQUAL) {
                        appendSeparator(equalRules, delim);
                        equalRules.append(columnName);
                        // A null value becomes IS NOT NULL for the same reason.
                        if (value == null) {
                            equalRules.append(" IS NOT NULL");
                        }
                        else {
                            equalRules.append("!=").append(formatValue(value, columnType, false, context));
                        }
                    }
                    else if (type == ComparisonType.EQUAL_IF_NOT_EMPTY) {
                        // The value is cast to String, so this rule takes a String or null. Both
                        // null and the empty string add no condition at all.
                        if (value != null && ((String) value).length() > 0) {
                            appendSeparator(equalRules, delim);
                            equalRules.append(columnName).append("=").append(formatValue(value, columnType, false, context));
                        }
                    }
                    else if (type == ComparisonType.EQUAL_COLUMN) {
                        // The value here names another column. It is quoted directly with
                        // quoteIdentifier, without the handler's mapping, giving for example
                        // [price]=[cost].
                        appendSeparator(equalRules, delim);
                        equalRules.append(columnName);
                        equalRules.append("=").append(quoteIdentifier((String)value));
                    }
                    else if (type == ComparisonType.NOT_EQUAL_COLUMN) {
                        appendSeparator(equalRules, delim);
                        equalRules.append(columnName);
                        equalRules.append("!=").append(quoteIdentifier((String)value));
                    }
                    else if (type == ComparisonType.GREATER) {
                        // GREATER, LESS and their OR_EQUAL forms all go into the containsRules
                        // bucket, which is joined right after the equality rules.
                        appendSeparator(containsRules, delim);
                        containsRules.append(columnName).append(">").append(formatValue(value, columnType, false, context));
                    }
                    else if (type == ComparisonType.LESS) {
                        appendSeparator(containsRules, delim);
                        containsRules.append(columnName).append("<").append(formatValue(value, columnType, false, context));
                    }
                    else if (type == ComparisonType.CONTAINS) {
                        appendSeparator(likeRules, delim);
                        // For all LIKE rules a null value is treated as the empty string. CONTAINS
                        // with null therefore becomes LIKE '%%' for a quoted column type.
                        if (value == null) {
                            value = "";
                        }
                        // The % wildcards are attached to the raw value before formatValue runs,
                        // so they end up inside the quoted literal, for example [name] LIKE
                        // '%ann%'.
                        likeRules.append(columnName).append(" LIKE ").append(formatValue("%" + value + "%", columnType, false, context));
                    }
                    else if (type == ComparisonType.CONTAINS_WORDS) {
                        appendSeparator(likeRules, delim);
                        if (value == null) {
                            value = "";
                        }
                        // Spaces become wildcards, so "red car" is matched as LIKE '%red%car%':
                        // both words in that order with anything between them. The value must be a
                        // String.
                        likeRules.append(columnName).append(" LIKE ").append(formatValue("%" + ((String) value).replace(' ', '%') + "%", columnType, false, context));
                    }
                    else if (type == ComparisonType.NOT_CONTAINS) {
                        appendSeparator(likeRules, delim);
                        if (value == null) {
                            value = "";
                        }
                        likeRules.append(columnName).append(" NOT LIKE ").append(formatValue("%" + value + "%", columnType, false, context));
                    }
                    else if (type == ComparisonType.STARTS_WITH) {
                        appendSeparator(likeRules, delim);
                        if (value == null) {
                            value = "";
                        }
                        // Example: "ab" gives LIKE 'ab%' for a quoted column type.
                        likeRules.append(columnName).append(" LIKE ").append(formatValue(value + "%", columnType, false, context));
                    }
                    else if (type == ComparisonType.ENDS_WITH) {
                        appendSeparator(likeRules, delim);
                        if (value == null) {
                            value = "";
                        }
                        // Example: "ab" gives LIKE '%ab'.
                        likeRules.append(columnName).append(" LIKE ").append(formatValue("%" + value, columnType, false, context));
                    }
                    else if (type == ComparisonType.LESS_OR_EQUAL) {
                        appendSeparator(containsRules, delim);
                        containsRules.append(columnName).append("<=").append(formatValue(value, columnType, false, context));
                    }
                    else if (type == ComparisonType.GREATER_OR_EQUAL) {
                        appendSeparator(containsRules, delim);
                        containsRules.append(columnName).append(">=").append(formatValue(value, columnType, false, context));
                    }
                    else if (type == ComparisonType.IN) {
                        // IN and NOT IN go into their own bucket, which is joined last. See
                        // appendInRule for how empty sets are handled.
                        appendInRule(inRules, delim, columnName, columnType, value, true, context);
                    }
                    else if (type == ComparisonType.NOT_IN) {
                        appendInRule(inRules, delim, columnName, columnType, value, false, context);
                    }
                }
            }
        }
        // the equality rules come first, followed by the comparison, group, like and in rules
        StringBuffer rules = equalRules;
        // Example under AND: filters CONTAINS b, IN c and EQUAL a are emitted as [a]=... AND [b]
        // LIKE ... AND [c] IN (...). The delimiter is only written when the output already holds
        // text.
        if (containsRules.length() > 0) {
            if (rules.length() != 0) {
                rules.append(delim);
            }
            rules.append(containsRules);
        }
        if (groupRules.length() > 0) {
            if (rules.length() != 0) {
                rules.append(delim);
            }
            rules.append(groupRules);
        }
        if (likeRules.length() > 0) {
            if (rules.length() != 0) {
                rules.append(delim);
            }
            rules.append(likeRules);
        }
        if (inRules.length() > 0) {
            if (rules.length() != 0) {
                rules.append(delim);
            }
            rules.append(inRules);
        }
        // Returns an empty string when no condition survives. buildWhereFromOptions then adds no
        // WHERE at all.
        return rules.toString();
    }

    /**
     * Builds the order by clause for the query, skipping unmapped and repeated columns.
     *
     * @param options the options to use in the query.
     * @param entity the name of the entity to use.
     * @param context the context information.
     *
     * @return the order by clause for the query.
     */
    protected String buildOrderBy(OrderList options, String entity, Object context) {
        StringBuffer orders = new StringBuffer();
        // Records the quoted names already emitted, so a column listed twice is ordered only by
        // its first occurrence.
        Dictionary2 columns = new Hashtable();
        for (int i = 0; i < options.getCount(); i++) {
            Order order = options.get(i);
            String columnName = quoteColumn(entity, order.getAttribute(), context);
            if (columnName == null || columnName.length() == 0) {
                continue;
            }
            // Example: a DESC, b, a ASC gives [a] DESC,[b] ASC. The second entry for a is ignored,
            // direction included.
            if (columns.get(columnName) == null) {
                if (orders.length() > 0) {
                    orders.append(getListSeparator());
                }
                appendOrder(orders, columnName, order.getDirection());
                columns.put(columnName, true);
            }

        }
        return orders.toString();
    }

    /**
     * Builds the <tt>[DISTINCT ][TOP (<i>count</i>)]</tt> part of the select query.
     *
     * @param options the QueryRules to use.
     * @param context the context information.
     *
     * @return The sub expression of the select statement
     */
    protected String buildTopClause(QueryRules options, Object context) {
        String tmpClause = "";

        // Example: distinct with count 15 gives DISTINCT TOP (15). With neither set the result is
        // empty and buildSelectQuery adds nothing.
        if (options.isDistinct()) {
            tmpClause += "DISTINCT ";
        }
        // A count of 0 or less means no row limit.
        if (options.getCount() > 0) {
            tmpClause += "TOP (" + options.getCount() + ")";
        }
        return tmpClause;
    }

    /**
     * Formats the provided value into text.
     * 
     * @param value the value to format into text.
     * @param columnType the type code of the column.
     * @param addNull if a null value is to be cast to the column type.
     * @param context the context information.
     * 
     * @return the formated text.
     */
    protected String formatValue(Object value, String columnType, boolean addNull, Object context) {
        // The value is first converted by the inherited convertToDatabase, and the type code then
        // decides how the converted value is written. The branches cast to String, DateTime or
        // Double, so a converted value of another class ends up in the catch below.
        value = super.convertToDatabase(value, columnType, context);
        String formattedValue = null;
        if (value == null) {
            // addNull wraps the null in a CAST to the column's mapped type with size 1, for
            // example CAST(NULL AS NVARCHAR(1)) for type 0000000005. buildInsertQueries asks for
            // this on the first row of each statement.
            if (addNull) {
                formattedValue = castAs(getNullLiteral(), columnType, "1");
            }
            else {
                formattedValue = getNullLiteral();
            }
        }
        else {
            try {
                if ("0000000004".equals(columnType)) {
                    // Written as the digit 1 or 0 from ValueUtils.toBoolean, without quotes.
                    formattedValue = ValueUtils.toBoolean(value) ? "1" : "0";
                }
                else if ("0000000006".equals(columnType) || "0000000010".equals(columnType) || "0000000012".equals(columnType) || "0000000015".equals(columnType)) {
                    // These codes are written with toString and no quotes.
                    formattedValue = value.toString();
                }
                else if ("0000000016".equals(columnType) || "0000000005".equals(columnType) || "0000000009".equals(columnType) || "0000000011".equals(columnType) || "0000000013".equals(columnType)
                        || "0000000014".equals(columnType) || "0000000017".equals(columnType) || "0000000022".equals(columnType) || "0000000023".equals(columnType) || "0000000024".equals(columnType)
                        || "0000000025".equals(columnType) || "0000000027".equals(columnType) || "0000000029".equals(columnType) || "0000000030".equals(columnType) || "0000000047".equals(columnType)
                        || "0000000032".equals(columnType) || "0000000045".equals(columnType) || "0000000046".equals(columnType) || "0000000049".equals(columnType) || "0000000052".equals(columnType)
                        || "0000000061".equals(columnType)) {
                    // These codes are quoted and escaped by quoteValue. The converted value must
                    // already be a String.
                    formattedValue = quoteValue((String) value);
                }
                else if ("0000000019".equals(columnType)) {
                    // The three DateTime codes are formatted by StringUtils as time, date or
                    // date-time text and then quoted. The converted value must be a DateTime.
                    formattedValue = quoteValue(StringUtils.formatTime((DateTime) value));
                }
                else if ("0000000007".equals(columnType)) {
                    formattedValue = quoteValue(StringUtils.formatDate((DateTime) value));
                }
                else if ("0000000008".equals(columnType)) {
                    formattedValue = quoteValue(StringUtils.formatDateTime((DateTime) value));
                }
                else if ("0000000018".equals(columnType) || "0000000021".equals(columnType)) {
                    // Written as unquoted text by ValueUtils.doubleToText. The converted value
                    // must be a Double.
                    formattedValue = ValueUtils.doubleToText((Double) value);
                }
                else if ("0000000051".equals(columnType)) {
                    // Image values are never inlined: the result is null. Callers that handle
                    // images check isImageType first and use addColumn instead.
                    formattedValue = null;
                }
                else {
                    // Any type code not listed, including null, falls back to a quoted string.
                    formattedValue = quoteValue((String) value);
                }
            }
            catch (Exception ex) {
                // A failed cast or formatting error is logged and yields null instead of an
                // exception. The caller's StringBuffer then receives what append writes for a null
                // String, the text null.
                Logger.error(log, "convertToDatabase", ex);
                formattedValue = null;
            }
        }
        return formattedValue;
    }

    /**
     * Builds the column list and values of an insert; image values are added as parameters to be bound later.
     * @param tableName the name of the table to use.
     * @param columnValues the values for the columns.
     * @param columns The data structure where all the needed information for the query is saved.
     * @param context the context information.
     *
     * @return the String with all the columns and values for them to be inserted.
     */
    protected String buildInsertClause(String tableName, Dictionary2 columnValues, Sequence columns, Object context) {
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        StringBuffer list = new StringBuffer();
        StringBuffer values = new StringBuffer();
        // Column order follows the enumeration of columnValues' keys. The list and values buffers
        // grow in step, so each value sits at its column's position.
        Enumeration valueNames = columnValues.keys();
        while (valueNames.hasMoreElements()) {
            String name = (String) valueNames.nextElement();
            String columnName = quoteColumn(tableName, name, context);
            // Unmapped names are skipped before any separator is written, so a skipped column
            // leaves no stray comma.
            if (columnName == null || columnName.length() == 0) {
                continue; //should not be added to query
            }
            if (list.length() > 0) {
                list.append(getListSeparator());
                values.append(getListSeparator());
            }
            list.append(columnName);
            String type = (String) columnTypes.get(name);
            // Image values are converted and stored as placeholder entries in columns, with the
            // bare column name written in the text. All other values are written inline as
            // literals.
            if (isImageType(type)) {
                values.append(addColumn(columns, name, type, convertToDatabase(columnValues.get(name), type, context)));
            }
            else {
                values.append(formatColumnValue(columnValues.get(name), type, context));
            }
        }
        // Example: ([a],[b]) VALUES ('x',3).
        return "(" + list + ") VALUES (" + values + ")";
    }

    /**
     * Adds the provided rows to the entity. With more than one row, the columns missing in the first row are added to it as null.
     * 
     * @param name the entity to use in the query.
     * @param rows the rows to add.
     * @param context the context information.
     * 
     * @return the result of the add.
     */
    @Override
    public String insertList(String name, Sequence rows, Object context) {
        String key = null;
        // With several rows, every column that appears in a later row but not in the first is
        // added to the first row with a null value. This changes the caller's first Dictionary2 in
        // place. Example: rows {a:1} and {a:2,b:3} leave the first row as {a:1,b:null}.
        if (rows.count() > 1) {
            Dictionary2 first = (Dictionary2) rows.get(0);
            for (int i = 1; i < rows.count(); i++) {
                Enumeration fields = ((Dictionary2) rows.get(i)).keys();
                while (fields.hasMoreElements()) {
                    String field = (String) fields.nextElement();
                    if (!first.contains(field)) {
                        first.put(field, null);
                    }
                }
            }
            // Multi-row inserts go to the dialect's buildMultiRowValues, and its result is
            // returned unchanged.
            key = buildMultiRowValues(name, rows, context);
        }
        else {
            // One row goes through buildAddRows. With no rows nothing is built and null is
            // returned.
            key = buildAddRows(name, rows, context);
        }
        return key;
    }

    /**
     * Appends the current delimiter if it is not the first field in the buffer.
     * @param buffer the buffer the delimiter is to be appended to.
     * @param delim the delimiter.
     */
    protected void appendSeparator(StringBuffer buffer, String delim) {
        // Lets callers append a condition without tracking whether it is the first one: the
        // delimiter is written only when the buffer already has text.
        if (buffer.length() != 0) {
            buffer.append(delim);
        }
    }

    /**
     * Appends the name of the field followed by the ordering information.
     * @param buffer the buffer to append to.
     * @param columnName the name of the column.
     * @param direction the direction to order the column, 1 for descending.
     */
    protected void appendOrder(StringBuffer buffer, String columnName, int direction) {
        // Only 1 means descending. 0, -1 and every other value sort ascending.
        switch (direction) {
        case 1:
            buffer.append(columnName).append(" DESC");
            break;
        default:
            buffer.append(columnName).append(" ASC");
            break;
        }
    }

    /**
     * Appends an IN or NOT IN rule. An empty NOT IN rule is discarded.
     * 
     * @param where the StringBuffer to append to.
     * @param delim the String containing the delimeter to be used when appending.
     * @param columnName the name of the column to use in the query.
     * @param columnType the type code of the column.
     * @param value the set of values to search for (IN: returned the rows with these values, NOT IN: doesn't return the rows with these values).
     * @param include true for IN, false for NOT IN.
     * @param context the context information.
     */
    protected void appendInRule(StringBuffer where, String delim, String columnName, String columnType, Object value, boolean include, Object context) {
        String values = null;
        // The value may be a Sequence, an Object array or a String. Any other class leaves values
        // null.
        if (value instanceof Sequence) {
            values = joinValues((Sequence) value, columnType, context);
        }
        else if (value instanceof Object[]) {
            values = joinValues(new ArrayList((Object[]) value), columnType, context);
        }
        else if (value instanceof String) {
            String text = (String) value;
            if (text.length() == 0) {
                values = text;
            }
            else {
                // A non-empty String is split on the list separator taken literally, because
                // Pattern.quote stops regex characters in the separator from acting as a pattern.
                // With the default comma, "a,b" is treated as the two values a and b.
                values = joinValues(new ArrayList((Object[]) text.split(java.util.regex.Pattern.quote(getListSeparator()))), columnType, context);
            }
        }
        // IN is always written; NOT IN is written only when the set is non-empty or the value was
        // of an unhandled class. Traces: IN with an empty list gives [c] IN (NULL). NOT IN with ""
        // or an empty list is dropped. NOT IN with an Integer gives [c] NOT IN (NULL).
        if (include || values == null || values.length() != 0) {
            if (values == null || values.length() == 0) {
                values = getNullLiteral();
            }
            appendSeparator(where, delim);
            where.append(columnName);
            if (include) {
                where.append(" IN (");
            }
            else {
                where.append(" NOT IN (");
            }
            where.append(values).append(")");
        }
        else {
            // Nothing is appended for a discarded rule, so it places no restriction on the query.
            Logger.debug(log, "Discarting NOTIN rule for database column " + columnName);
        }
    }

    /**
     * Build clause to determine if a view exists.
     * 
     * @param viewName the name of the view to use in the query.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildViewExistsQuery(String viewName, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        // Example: view v_orders gives SELECT * FROM [INFORMATION_SCHEMA].[VIEWS] WHERE
        // [TABLE_NAME]='v_orders'. The name goes through the quoted-string branch of formatValue
        // and is not mapped through the handler.
        query.append(quoteIdentifier("INFORMATION_SCHEMA")).append(getNameSeparator()).append(quoteIdentifier("VIEWS"));
        query.append(" WHERE ").append(quoteIdentifier("TABLE_NAME")).append("=").append(formatColumnValue(viewName, "0000000005", context));
        return new Parameter(this, 1, query.toString());
    }

    /**
     * Build clause to determine if a trigger exists.
     * 
     * @param triggerName the name of the trigger to use in the query.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildTriggerExistsQuery(String triggerName, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        // The trigger name is compared as given, formatted as a quoted string.
        query.append(quoteIdentifier("INFORMATION_SCHEMA")).append(getNameSeparator()).append(quoteIdentifier("TRIGGERS"));
        query.append(" WHERE ").append(quoteIdentifier("TRIGGER_NAME")).append("=").append(formatColumnValue(triggerName, "0000000005", context));
        return new Parameter(this, 1, query.toString());
    }

    /**
     * Build clause to create a database.
     * 
     * @param dbName the name of the database to use in the query.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildCreateDatabaseQuery(String dbName, Object context) {
        // The name is appended as given, without quoting or handler mapping.
        return new Parameter(this, 1, "CREATE DATABASE " + dbName);
    }

    /**
     * Get the preamble text to use before the query; empty by default.
     *
     * @param tableName the name of the table to query.
     *
     * @return the preamble part of the query.
     */
    protected String getPreamble(String tableName, Object context) {
        // Callers skip an empty preamble. Text returned by an override is emitted as a separate
        // statement before the SELECT.
        return "";
    }

    /**
     * Get the postscript text to use after the query; empty by default.
     *
     * @param tableName the name of the table to query.
     *
     * @return the postscript part of the query.
     */
    protected String getPostscript(String tableName, Object context) {
        return "";
    }

    /**
     * Builds the from clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param context the context information.
     * 
     * @return the from clause for the query.
     */
    protected String buildFromClause(String tableName, Object context) {
        // Goes through getEntityName, so a table name that quotes to nothing raises an exception
        // instead of producing FROM with no table.
        return "FROM " + getEntityName(tableName, context);
    }

    /**
     * Gets the Entity name formated.
     * 
     * @param name the name of the table to format.
     * 
     * @return the name with the identification blocks in place.
     */
    protected String getEntityName(String name, Object context) {
        try {
            String result = quoteTableName(name, context);
            // A null or empty quoted name is turned into an exception, which rethrow then passes
            // on unchecked.
            if (result == null || result.length() == 0) {
                throw new Exception("No Entity Found");
            }
            return result;
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Quotes the table name, prefixed by its schema and the schema name if available.
     * @param tableName the name of the table to format.
     * 
     * @return the formated name.
     */
    public String quoteTableName(String tableName, Object context) {
        // Both parts come from the handler. Example: database sales and table orders give
        // [sales].[orders]. If getSchemaName returns main, the result is [sales].[main].[orders].
        String database = handler.getSchema(tableName, context);
        String table = handler.getTableName(tableName, context);
        StringBuffer columnName = new StringBuffer();
        if (database != null && database.length() > 0) {
            columnName.append(quoteIdentifier(database)).append(getNameSeparator());
            // The schema name is added only when a database part is present. Without one, just the
            // quoted table name is returned.
            if (getSchemaName() != null && getSchemaName().length() > 0) {
                columnName.append(quoteIdentifier(getSchemaName())).append(getNameSeparator());
            }
        }
        columnName.append(quoteIdentifier(table));
        return columnName.toString();
    }

    /**
     * Maps the column type code to the database column type.
     * 
     * @param columnType the type of the column to use.
     * @param length the length of the field.
     * 
     * @return the mapped type in String format.
     */
    protected String mapColumnType(String columnType, String length) {
        // Type codes map to column types. Any code not recognised, including null, becomes
        // NVARCHAR of the given length. The codes 0000000022, 0000000023 and 0 ignore length and
        // use the fixed sizes 100, 20 and 25.
        if ("0000000004".equals(columnType)) {
            return "BIT";
        }
        else if ("0000000006".equals(columnType) || "0000000010".equals(columnType) || "0000000012".equals(columnType) || "0000000015".equals(columnType)) {
            return "INT";
        }
        else if ("0000000005".equals(columnType) || "0000000009".equals(columnType) || "0000000027".equals(columnType) || "0000000030".equals(columnType) || "0000000047".equals(columnType)
                || "0000000011".equals(columnType) || "0000000013".equals(columnType) || "0000000014".equals(columnType) || "0000000016".equals(columnType) || "0000000017".equals(columnType)
                || "0000000032".equals(columnType) || "0000000029".equals(columnType) || "0000000026".equals(columnType) || "0000000055".equals(columnType)) {
            // Example: length "50" gives NVARCHAR(50).
            return nvarcharType(length);
        }
        else if ("0000000008".equals(columnType) || "0000000007".equals(columnType) || "0000000019".equals(columnType)) {
            return "DATETIME";
        }
        else if ("0000000018".equals(columnType) || "0000000021".equals(columnType)) {
            return "FLOAT";
        }
        else if ("0000000022".equals(columnType)) {
            return nvarcharType("100");
        }
        else if ("0000000023".equals(columnType)) {
            return nvarcharType("20");
        }
        else if ("0000000051".equals(columnType)) {
            return "IMAGE";
        }
        else if ("0000000052".equals(columnType)) {
            return "NTEXT";
        }
        else if ("0000000061".equals(columnType)) {
            return "UNIQUEIDENTIFIER";
        }
        else if ("0".equals(columnType)) {
            return nvarcharType("25");
        }
        else {
            return nvarcharType(length);
        }
    }

    /**
     * Checks if the database exists.
     * 
     * @param name the name of the database to use in the query.
     * 
     * @return if the database was found.
     */
    @Override
    public boolean exists(String name, Object context) {
        try {
            Parameter parameter = null;
            boolean validDB = false;
            try {
                parameter = buildDatabaseExistsQuery(name, context);
                // The database counts as existing when the query returns at least one row. No
                // column of that row is read.
                validDB = selectPage(parameter, null, 0, context).count() > 0;
                return validDB;
            }
            catch (Exception ex) {
                Logger.error(log, "Exists database query=" + parameter, ex);
                throw new Exception("exists database failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates a table with the specified name.
     * 
     * @param tableName the name of the table to create.
     */
    @Override
    public int createTable(String tableName, Object context) {
        try {
            Parameter parameter = null;
            try {
                // Produces a table holding only the id column with the dialect's identity type.
                parameter = buildCreateTableQuery(tableName, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Create table query=" + parameter, ex);
                throw new Exception("create table failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Drops a table with the specified name.
     * 
     * @param tableName the name of the table to drop.
     */
    @Override
    public int dropTable(String tableName, Object context) {
        try {
            Parameter parameter = null;
            try {
                // The table name goes through quoteTableName, so any database prefix applies.
                parameter = buildDropTableQuery(tableName, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Drop table query=" + parameter, ex);
                throw new Exception("drop table failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Checks if the table exists.
     * 
     * @param name the name of the table to use in the query.
     * 
     * @return if the table was found.
     */
    @Override
    public boolean tableExists(String name, Object context) {
        try {
            Parameter parameter = null;
            boolean validTable = false;
            try {
                parameter = buildTableExistsQuery(name, context);
                // True when at least one row matches the table name as mapped by the handler.
                validTable = selectPage(parameter, null, 0, context).count() > 0;
                return validTable;
            }
            catch (Exception ex) {
                Logger.error(log, "Exists table query=" + parameter, ex);
                throw new Exception("exists table failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Gets the total list of a given code.
     * 
     * @param code the code to search for.
     * @param context the context information.
     * 
     * @return the list of data.
     */
    @Override
    public Sequence fetch(String code, Object context) {
        // getListQuery returns null in this class, so selectPage receives a null Parameter unless
        // a subclass overrides it.
        Parameter listQuery = getListQuery(code, context);
        return selectPage(listQuery, null, 0, context);
    }

    /**
     * Reads the next id of the provided entity.
     * 
     * @param name the name of the entity to use in the query.
     * @param contents the context information.
     * 
     * @return the next id.
     */
    @Override
    public int nextId(String name, Object contents) {
        try {
            // The query must return its value in a column named nextid. buildNextIdQuery returns
            // null here, so a subclass supplies it.
            Parameter listQuery = buildNextIdQuery(name, "nextid", contents);
            Sequence nextId = selectPage(listQuery, null, 0, contents);
            // An empty result is an error, not a signal to start from a default id.
            if (nextId.count() == 0) {
                throw new Exception("No data could be read");
            }
            // The first row's nextid value is turned into text and then parsed with
            // ValueUtils.toInt.
            return ValueUtils.toInt(((Dictionary2) nextId.get(0)).get("nextid").toString());
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns null by default.
     */
    protected Parameter getPrimaryQuery() {
        return null;
    }

    /**
     * Returns the query that generates a guid in a "guid" column; null by default.
     */
    protected Parameter getGuidQuery() {
        return null;
    }

    /**
     * Gets the symbol for a String Null.
     */
    protected String getNullLiteral() {
        // Used for null values, for empty IN sets and inside CAST for typed nulls.
        return "NULL";
    }

    /**
     * Gets the string prefix for a String.
     */
    protected String getStringPrefix() {
        // quoteValue places this before the opening quote of every string literal.
        return "";
    }

    /**
     * Create an opening quote tag.
     */
    protected String getQuoteOpen() {
        // The opening and closing quotes wrap every literal built by quoteValue.
        return "'";
    }

    /**
     * Create a closing quote tag.
     */
    protected String getQuoteClose() {
        return "'";
    }

    /**
     * Create an opening comment tag.
     */
    protected String getCommentOpen() {
        return "/*";
    }

    /**
     * Create a closing comment tag.
     */
    protected String getCommentClose() {
        return "*/";
    }

    /**
     * Create an opening identifier delimiter.
     */
    protected String getIdentOpen() {
        // The identifier delimiters wrap every name through quoteIdentifier, giving for example
        // [orders]. selectOrgUnitsFor also uses them directly around entity names.
        return "[";
    }

    /**
     * Create an closing identifier delimiter.
     */
    protected String getIdentClose() {
        return "]";
    }

    /**
     * Gets the elemennt list separator for the different columns available.
     */
    public String getListSeparator() {
        // Used between columns, values, ORDER BY items and IN members, and as the split pattern
        // for String IN values.
        return ",";
    }

    /**
     * Gets the schema separator for the different columns available.
     */
    protected String getNameSeparator() {
        // Joins database, schema, table and table-prefix parts, as in [sales].[orders].
        return ".";
    }

    /**
     * Gets the String to end any statement.
     */
    protected String getStatementEnd() {
        // Separates a preamble or postscript from the main statement.
        return ";";
    }

    /**
     * Get the schema name to use after the database name; null by default.
     *
     * @return the schema name.
     */
    protected String getSchemaName() {
        // quoteTableName adds the schema part only when this is non-empty and a database part is
        // present.
        return null;
    }

    /**
     * Gets the column type of the identity column.
     */
    protected String getIdentityColumnType() {
        // Written after the id column by the create table, add column and alter column builders
        // whenever the column is named id.
        return "INT NOT NULL";
    }

    /**
     * Returns null by default.
     */
    public String getDefaultValueSql() {
        return null;
    }

    /**
     * Drops a trigger in the database.
     *
     * @param triggerName the name of the trigger to drop.
     * @param context the context information.
     *
     * @return the number of rows affected.
     */
    public int dropTrigger(String triggerName, Object context) {
        try {
            Parameter parameter = null;
            try {
                // buildDropTriggerQuery wraps the name in double quotes instead of using
                // quoteIdentifier.
                parameter = buildDropTriggerQuery(triggerName, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Drop trigger query=" + parameter, ex);
                throw new Exception("drop trigger failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Checks if the trigger exists.
     * 
     * @param name the name of the trigger to use in the query.
     * 
     * @return if the trigger was found.
     */
    public boolean triggerExists(String name, Object context) {
        try {
            Parameter parameter = null;
            boolean validTable = false;
            try {
                parameter = buildTriggerExistsQuery(name, context);
                // True when the trigger lookup returns at least one row.
                validTable = selectPage(parameter, null, 0, context).count() > 0;
                return validTable;
            }
            catch (Exception ex) {
                Logger.error(log, "Exists table query=" + parameter, ex);
                throw new Exception("exists table failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Drops the view with the specified name.
     * 
     * @param viewName the name of the view to drop.
     */
    public int dropView(String viewName, Object context) {
        try {
            Parameter parameter = null;
            try {
                // The view name is appended as given, with no quoting or handler mapping.
                parameter = buildDropViewQuery(viewName, context);
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Drop view query=" + parameter, ex);
                throw new Exception("drop view failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Checks if the view exists.
     * 
     * @param name the name of the view to use in the query.
     * 
     * @return if the view was found.
     */
    public boolean viewExists(String name, Object context) {
        try {
            Parameter parameter = null;
            boolean validView = false;
            try {
                parameter = buildViewExistsQuery(name, context);
                // True when at least one row matches the view name.
                validView = selectPage(parameter, null, 0, context).count() > 0;
                return validView;
            }
            catch (Exception ex) {
                Logger.error(log, "Exists view query=" + parameter, ex);
                throw new Exception("exists view failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a CREATE TABLE query that creates a table with only the identity column.
     *
     * @param tableName the table name.
     * @param context the context information.
     *
     * @return the parameter containing the query and its parameters.
     */
    protected Parameter buildCreateTableQuery(String tableName, Object context) {
        // Reuses the column-aware builder with no columns, so the text becomes CREATE TABLE [t]
        // ([id] INT NOT NULL) with the default identity type.
        return buildCreateTableWithColumns(tableName, null, null, null, null, context);
    }

    /**
     * Builds the query to drop a table with the specified name.
     * 
     * @param tableName the table name.
     * @param context the context information.
     * 
     * @return the parameter containing the query and its parameters.
     */
    protected Parameter buildDropTableQuery(String tableName, Object context) {
        StringBuffer query = new StringBuffer();
        // The table name goes through quoteTableName, so any database and schema prefix applies.
        query.append("DROP TABLE ").append(quoteTableName(tableName, context));
        return new Parameter(this, 6, query.toString());
    }

    /**
     * Builds the query to drop a view with the specified name.
     * 
     * @param viewName the view name.
     * @param context the context information.
     * 
     * @return the parameter containing the query and its parameters.
     */
    protected Parameter buildDropViewQuery(String viewName, Object context) {
        return new Parameter(this, 6, "DROP VIEW " + viewName);
    }

    /**
     * Builds the query to drop a trigger with the specified name.
     * 
     * @param triggerName the trigger name to drop.
     * @param context the context information.
     * 
     * @return the parameter containing the query and its parameters.
     */
    protected Parameter buildDropTriggerQuery(String triggerName, Object context) {
        // The trigger name is put in double quotes directly, not through getIdentOpen and
        // getIdentClose.
        return new Parameter(this, 6, "DROP TRIGGER \"" + triggerName + "\"");
    }

    /**
     * Builds the query to list items with the specified name; null by default.
     *
     * @param entityName the name of the entity to use in the query.
     * @param param the context information.
     *
     * @return the list query.
     */
    protected Parameter getListQuery(String entityName, Object param) {
        return null;
    }

    /**
     * Builds the query to check if a database with the specified name exists.
     * 
     * @param name the database name to check for.
     * @param context the context information.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildDatabaseExistsQuery(String name, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append(quoteIdentifier("INFORMATION_SCHEMA")).append(getNameSeparator()).append(quoteIdentifier("DATABASES"));
        // The name is mapped with handler.getTableName before the comparison, then formatted as a
        // quoted string.
        query.append(" WHERE ").append(quoteIdentifier("DATABASE_NAME")).append("=").append(formatColumnValue(handler.getTableName(name, context), "0000000005", context));
        return new Parameter(this, 1, query.toString());
    }

    /**
     * Builds the query to check if a table with the specified name exists.
     * 
     * @param tableName the table name to check for.
     * @param context the context information.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildTableExistsQuery(String tableName, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append(quoteIdentifier("INFORMATION_SCHEMA")).append(getNameSeparator()).append(quoteIdentifier("TABLES"));
        // Only the handler's mapped table name is compared, formatted as a quoted string, without
        // any database prefix.
        query.append(" WHERE ").append(quoteIdentifier("TABLE_NAME")).append("=").append(formatColumnValue(handler.getTableName(tableName, context), "0000000005", context));
        return new Parameter(this, 1, query.toString());
    }

    /**
     * Run the query.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * 
     * @return the affected number of rows.
     */
    protected abstract int runStatement(Parameter parameter);

    /**
     * Run the query.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param allColumns if the columns are to be treated individually.
     * @param context the context information.
     * 
     * @return the affected number of rows.
     */
    protected abstract int runStatementChecked(Parameter parameter, boolean allColumns, Object context);

    /**
     * Counts the rows of the selected entity that match the provided filters.
     * 
     * @param selectEntity the entity to use in the select.
     * @param options the QueryRules to use.
     * @param context the context information.
     * 
     * @return the number of rows, or -1 if the count query returned no row.
     */
    @Override
    public int countRows(String selectEntity, QueryRules options, Object context) {
        try {
            Parameter parameter = null;
            try {
                // The alias "count" is the key read back from the first row below.
                parameter = buildCountQuery(selectEntity, "count", options, context);
                Sequence rows = selectPage(parameter, null, 0, context);
                // An empty result gives -1. Otherwise the count is converted with
                // ValueUtils.toInt, with 0 passed as its fallback.
                return rows.count() <= 0 ? -1 : ValueUtils.toInt((((Dictionary2) rows.get(0)).get("count")), 0);
            }
            catch (Exception ex) {
                Logger.error(log, "Select count query=" + parameter, ex);
                throw new Exception("select count failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns a parameter with the text <tt>UPDATE <i>tableName</i> SET <i>column</i>=<i>keyValue</i> [<i>column</i>=<i>keyValue</i>]... [WHERE ...]</tt>.
     * @param tableName the name of the table to update.
     * @param columns the Dictionary2 with the column names where the value must be used.
     * @param options the QueryRules to use in the update.
     * @param context the context information.
     */
    protected Parameter buildUpdateQuery(String tableName, Dictionary2 columns, QueryRules options, Object context) {
        ArrayList columnNames = new ArrayList();
        StringBuffer query = new StringBuffer();
        query.append("UPDATE");

        query.append(" ").append(quoteTableName(tableName, context));

        // When no column of columns is mapped, buildSetClause returns an empty string and the text
        // carries no SET.
        query.append(" ").append(buildSetClause(tableName, columns, columnNames, context));
        // Without active filters the WHERE part is empty and every row of the table is updated.
        query.append(" ").append(buildWhereFromOptions(tableName, options, context));

        return new Parameter(this, 2, query.toString(), columnNames);
    }

    /**
     * Returns a parameter with the text <tt>CREATE TABLE <i>tableName</i> (<i>id</i> <i>identityType</i>[, <i>columnName</i> <i>type</i>]...)</tt>.
     * 
     * @param tableName the name of the table to create.
     * @param columns the columns to create into the database.
     * @param headerColumnName the key of the column name in each column description.
     * @param headerColumnType the key of the column type in each column description.
     * @param columnSize the key of the column size in each column description.
     * @param context the context information.
     */
    protected Parameter buildCreateTableWithColumns(String tableName, Sequence columns, String headerColumnName, String headerColumnType, String columnSize, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("CREATE TABLE ").append(quoteTableName(tableName, context));

        StringBuffer columnQuery = new StringBuffer();
        // An id column with the dialect's identity type always comes first, whether or not columns
        // is given.
        columnQuery.append(quoteIdentifier("id")).append(" ").append(getIdentityColumnType());
        if (columns != null) {
            for (int i = 0; i < columns.count(); i++) {
                Dictionary2 column = (Dictionary2) columns.get(i);
                columnQuery.append(",");
                // Column names are quoted as given, without handler mapping. Each size is read
                // with ValueUtils.toInt with 10 as its fallback and passed to mapColumnType as
                // text. Example: {name:title, type:0000000005, size:50} adds ,[title]
                // NVARCHAR(50), and a missing size gives NVARCHAR(10).
                columnQuery.append(quoteIdentifier((String) column.get(headerColumnName)))
                        .append(" ")
                        .append(mapColumnType((String) column.get(headerColumnType), new Integer(ValueUtils.toInt(column.get(columnSize), 10)).toString()));
            }
        }
        query.append(" (").append(columnQuery).append(")");
        return new Parameter(this, 4, query.toString());
    }

    /**
     * Builds the query to create a trigger; null by default.
     * 
     * @param tableName the name of the table to create the trigger in.
     * @param triggerName the name of the trigger to create.
     * @param condition the trigger's condition.
     * @param instructions the trigger's instructions.
     * @param columns the columns to use.
     * @param context the context information.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildCreateTriggerQuery(String tableName, String triggerName, String condition, String instructions, Sequence columns, Object context) {
        return null;
    }

    /**
     * Builds the query to create an index.
     * 
     * @param tableName the name of the table to create the index in.
     * @param indexName the name of the index.
     * @param unique if the index is unique.
     * @param includes the index options, not used by this implementation.
     * @param columns the names of the indexed columns.
     * @param keyColumns a further Sequence of column names, not used by this implementation.
     * @param context the context information.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildCreateIndexQuery(String tableName, String indexName, boolean unique, Dictionary2 includes, Sequence columns, Sequence keyColumns, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("CREATE ");
        if (unique) {
            query.append("UNIQUE ");
        }
        query.append("INDEX ").append(quoteIdentifier(indexName)).append(" ON ").append(quoteTableName(tableName, context));
        StringBuffer columnQuery = new StringBuffer();
        // Column names are mapped through handler.getColumnName before quoting. Example: a unique
        // index ix on a and b gives CREATE UNIQUE INDEX [ix] ON [t] ([a],[b]).
        for (int c = 0; c < columns.count(); c++) {
            String columnName = (String) columns.get(c);
            if (columnQuery.length() > 0) {
                columnQuery.append(getListSeparator());
            }
            columnQuery.append(quoteIdentifier(handler.getColumnName(tableName, columnName, context)));
        }
        query.append(" (").append(columnQuery).append(")");
        return new Parameter(this, 4, query.toString());
    }

    /**
     * Renders a Parameter object into a complete SQL query text, treating each value as a field.
     * 
     * @param parameter the Parameter to be rendered.
     * @param context the context information.
     * 
     * @return the rendered query.
     */
    public String renderStatement(Parameter parameter, Object context) {
        // Always asks renderQuery to treat each value as a field.
        return renderQuery(parameter, true, context);
    }

    /**
     * Builds the group by clause for the query; empty by default.
     * 
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the group by clause for the query.
     */
    protected String buildGroupBy(QueryRules options, Object context) {
        // buildSelectQuery skips this clause when it is empty.
        return "";
    }

    /**
     * Adds the columns as parameters to be bound in the insert later.
     * 
     * @param tableName the name of the table to use.
     * @param columnValues the values for the columns.
     * @param columns The data structure where all the needed information for the query is saved.
     * @param context the context information.
     * 
     * @return the String with all the columns and values for them to be inserted.
     */
    protected String buildInsertValuesList(String tableName, Dictionary2 columnValues, Sequence columns, Object context) {
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        StringBuffer list = new StringBuffer();
        StringBuffer values = new StringBuffer();
        // Column order follows the key enumeration of the row passed in. Unmapped names are
        // skipped with no separator written.
        Enumeration valueNames = columnValues.keys();
        while (valueNames.hasMoreElements()) {
            String name = (String) valueNames.nextElement();
            String columnName = quoteColumn(tableName, name, context);
            if (columnName == null || columnName.length() == 0) {
                continue; //should not be added to query
            }
            if (list.length() > 0) {
                list.append(getListSeparator());
                values.append(getListSeparator());
            }
            list.append(columnName);
            // Every value is a placeholder with a null value. The text carries only column names,
            // and the Parameter holds one entry per column, to be filled per row.
            values.append(addColumn(columns, name, (String) columnTypes.get(name), null));
        }
        return "(" + list + ") VALUES (" + values + ")";
    }

    /**
     * Builds the set clause for the query with the columns added as parameters to be bound later.
     * 
     * @param tableName the name of the table to use in the query.
     * @param columns the columns to be updated.
     * @param columnValues the parameters the columns are added to.
     * @param context the context information.
     * 
     * @return the set clause for the query.
     */
    protected String buildSetClauseList(String tableName, Sequence columns, Sequence columnValues, Object context) {
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < columns.count(); i++) {
            String value = (String) columns.get(i);
            String columnName = quoteColumn(tableName, value, context);
            if (columnName == null || columnName.length() == 0) {
                continue; //should not be added to query
            }
            if (query.length() > 0) {
                query.append(getListSeparator());
            }
            String columnType = (String) columnTypes.get(value);
            // Each mapped column becomes [col]=col in the text with a matching null-valued
            // placeholder entry in columnValues.
            query.append(columnName).append("=").append(addColumn(columnValues, value, columnType, null));
        }
        // SET is inserted after the loop, so the separator test inside it sees only the assignment
        // text.
        query.insert(0, "SET ");
        return query.toString();
    }

    /**
     * Adds a set of rows to the provided entityName.
     *
     * @param entityName the name of the entity to add the rows to.
     * @param rows the rows to add.
     * @param context the context information.
     *
     * @return the rendered last statement if the entity is not inline, else null.
     */
    protected String buildAddRows(String entityName, Sequence rows, Object context) {
        try {
            String inlineKey = null;
            Parameter parameter = null;
            try {
                // Every row gets its own INSERT, built and then rendered through renderStatement
                // in row order.
                for (int i = 0; i < rows.count(); i++) {
                    parameter = buildInsertQuery(entityName, (Dictionary2) rows.get(i), context);
                    // Only the last row's rendered text is kept, and only when the handler does
                    // not report the entity as inline. In every other case null is returned.
                    if (i == rows.count() - 1 && !handler.isInline(entityName, context)) {
                        // define key for processed statement
                        inlineKey = renderStatement(parameter, context);
                    }
                    else {
                        renderStatement(parameter, context);
                    }
                }
                return inlineKey;
            }
            catch (Exception ex) {
                Logger.error(log, "Add query=" + parameter, ex);
                throw new Exception("add failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Generates a new GUID with the guid query of the database.
     * 
     * @param context the context information.
     * 
     * @return the generated GUID for the specified database.
     */
    @Override
    public String newGuid(Object context) {
        try {
            // getGuidQuery returns null in this class, so a subclass must supply a query that
            // returns a guid column.
            Parameter guidQuery = getGuidQuery();
            Sequence anchorId = selectPage(guidQuery, null, 0, context);
            // An empty result is reported as an error instead of returning null.
            if (anchorId.count() == 0) {
                throw new Exception("Unable to generate guid");
            }
            // The first row's guid value is returned as text.
            return ((Dictionary2) anchorId.get(0)).get("guid").toString();
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Run the query.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param context the context information.
     * 
     * @return the affected number of rows.
     */
    public int executeStatement(Parameter parameter, Object context) {
        // Passes true for allColumns, the same flag renderStatement passes to renderQuery.
        return runStatementChecked(parameter, true, context);
    }

    /**
     * Updates a Sequence of rows that share the same columns in a batch.
     * 
     * @param tableName the name of the table to use.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param whenMap the Sequence of key values per row, or null to take them from the rows.
     * @param tx the context information.
     */
    protected abstract int updateBatch(String tableName, Sequence rows, Sequence whenColumns, Sequence whenMap, Object tx);

    /**
     * Deletes the rows of the provided entity that match the provided rules.
     *
     * @param removeEntity the entity to remove data from.
     * @param options the QueryRules to use.
     * @param context the context information.
     *
     * @return the number of rows deleted.
     */
    @Override
    public int deleteRows(String removeEntity, QueryRules options, Object context) {
        try {
            Parameter parameter = null;
            try {
                // Without active filters the DELETE has no WHERE and removes every row of the
                // table.
                parameter = buildDeleteQuery(removeEntity, options, context);
                // Runs through executeTimed, which also logs the duration to the context, so the
                // context must be a QueryEngine here.
                return executeTimed(parameter, context);
            }
            catch (Exception ex) {
                Logger.error(log, "Delete query=" + parameter, ex);
                throw new Exception("delete failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Adds the provided column with the provided columnType and size to the provided tableName.
     * 
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to add.
     * @param columnType the columnType of the column.
     * @param columnSize the size of the column.
     * 
     * @return the number of affected rows from the add query.
     */
    @Override
    public int addColumn(String tableName, String columnName, String columnType, String columnSize, Object context) {
        // Overload of the placeholder addColumn. This one alters the table schema and returns the
        // statement's count.
        Parameter query = buildAddColumnQuery(tableName, columnName, columnType, columnSize, context);
        return runStatement(query);
    }

    /**
     * Formats the provided value into text.
     * 
     * @param value the value to format into text.
     * @param columnType the type code of the column.
     * @param context the context information.
     * 
     * @return the formated text.
     */
    protected String formatColumnValue(Object value, String columnType, Object context) {
        // A null value stays a plain NULL. Only buildInsertQueries asks formatValue for typed
        // nulls.
        return formatValue(value, columnType, false, context);
    }

    /**
     * Builds the set clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param updateFields the names of the fields that will be updated and the values they will take.
     * @param params the paremeters to use in the query.
     * @param context the context information.
     * 
     * @return the set clause for the query.
     */
    protected String buildSetClause(String tableName, Dictionary2 updateFields, Sequence params, Object context) {
        // SET is prefixed only when there is at least one assignment. Otherwise the empty string
        // passes through unchanged.
        String result = buildUpdateAssignments(tableName, updateFields, params, context);
        if (result != null && result.length() > 0) {
            result = "SET " + result;
        }
        return result;
    }

    /**
     * Builds the where clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param whenColumns the names of the fields to use as keys for the row update.
     * @param params the parameters the key columns are added to.
     * @param context the context information.
     * 
     * @return the where clause for the query.
     */
    protected String buildWhereClause(String tableName, Sequence whenColumns, Sequence params, Object context) {
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < whenColumns.count(); i++) {
            String value = (String) whenColumns.get(i);
            if (query.length() > 0) {
                query.append(" AND ");
            }
            // Each key column is written as [col]=col with a K_ placeholder entry. For example,
            // keys id and region give WHERE [id]=id AND [region]=region.
            query.append(quoteColumn(tableName, value, context)).append("=").append(addKeyColumn(params, value, null, null, true));
        }
        query.insert(0, "WHERE ");
        return query.toString();
    }

    /**
     * Adds a set of rows to the provided entityName with batched insert statements.
     *
     * @param entityName the name of the entity to add the rows to.
     * @param rows the rows to add.
     * @param context the context information.
     *
     * @return the rendered statement at the last row index if the entity is not inline, else null.
     */
    protected String buildAddRowsSafe(String entityName, Sequence rows, Object context) {
        try {
            String inlineKey = null;
            Parameter parameter = null;
            try {
                // The rows are first packed into as few INSERT ... SELECT ... UNION ALL statements
                // as the character limit allows.
                Sequence rowList = buildInsertQueries(entityName, rows, context);
                for (int i = 0; i < rowList.count(); i++) {
                    parameter = (Parameter) rowList.get(i);
                    // As in buildAddRows, only the last statement's rendered text is returned, and
                    // only when the handler does not report the entity as inline.
                    if (i == rowList.count() - 1 && !handler.isInline(entityName, context)) {
                        // define key for processed statement
                        inlineKey = renderStatement(parameter, context);
                    }
                    else {
                        renderStatement(parameter, context);
                    }
                }
                return inlineKey;
            }
            catch (Exception ex) {
                Logger.error(log, "Add query=" + parameter, ex);
                throw new Exception("add failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Runs the query and logs its duration and text in the context.
     * 
     * @param parameter the parameter containing the query and its parameters.
     * @param context the context information.
     * 
     * @return the affected number of rows.
     */
    public int executeTimed(Parameter parameter, Object context) {
        // Wall-clock timing with currentTimeMillis around runStatement. The logged text has the
        // form "(duration) statement", for example "(12) DELETE FROM [t] WHERE ...".
        final long start = System.currentTimeMillis();
        int affected = runStatement(parameter);
        // The context is cast to QueryEngine only after the statement has run, so any other
        // context type fails after the work is done.
        final long duration = System.currentTimeMillis() - start;
        ((QueryEngine) context).logMessage("(" + duration + ") " + parameter.text);
        return (affected);
    }

    /**
     * Updates a Sequence of rows that each execute their own update statement.
     * 
     * @param tableName the name of the table to use.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param whenMap the Sequence of key values per row, or null to take them from the rows.
     * @param context the context information.
     * 
     * @return The number of rows modified by the last update.
     */
    protected int updateEachRow(String tableName, Sequence rows, Sequence whenColumns, Sequence whenMap, Object context) {
        int affected = 0;
        for (int i = 0; i < rows.count(); i++) {
            Dictionary2 columns = (Dictionary2) rows.get(i);
            // A fresh QueryRules per row holds one EQUAL filter for each key column.
            QueryRules options = new QueryRules();
            // Without whenMap, key values come from the row itself and are then removed from it,
            // so they appear only in the WHERE and not in the SET. This changes the caller's row
            // objects. Example: key id with row {id:7,name:'x'} sets name to 'x' where id is 7,
            // and leaves the row as {name:'x'}.
            if (whenMap == null) {
                for (int k = 0; k < whenColumns.count(); k++) {
                    String field = (String) whenColumns.get(k);
                    options.addEqual(field, columns.get(field));
                    columns.remove(field);
                }
            }
            else {
                // With whenMap, entry i is the list of key values for row i in whenColumns order,
                // and all of the row's own columns are assigned.
                for (int k = 0; k < whenColumns.count(); k++) {
                    options.addEqual((String) whenColumns.get(k), ((Sequence) whenMap.get(i)).get(k));
                }
            }
            // Goes through updateRow, so each row is its own logged and checked UPDATE.
            affected = updateRow(tableName, columns, options, context);
        }
        return affected;
    }

    /**
     * Alters the provided column of the provided tableName to the provided columnType and size.
     * 
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to modify.
     * @param columnType the columnType of the column.
     * @param columnSize the size of the column.
     * 
     * @return the number of affected rows from the alter query.
     */
    @Override
    public int alterColumn(String tableName, String columnName, String columnType, String columnSize, Object context) {
        // A column named id gets the identity type; the others get mapColumnType's result.
        Parameter query = buildAlterColumnQuery(tableName, columnName, columnType, columnSize, context);
        return runStatement(query);
    }

    /**
     * Selects the active rows of the provided table.
     * 
     * @param tableName the name of the table to use.
     * @param selectMap the selected columns as keys, or null for all columns.
     * @param context the context information.
     * 
     * @return the Sequence of rows.
     */
    @Override
    public Sequence selectActiveRows(String tableName, Dictionary2 selectMap, Object context) {
        // The select map's keys become the column list, and the map itself is also passed to
        // selectPage. A null map selects every column.
        return selectPage(buildSelectActiveRows(tableName, selectMap != null ? new ArrayList(selectMap.keys()) : null, context), selectMap, 0, context);
    }

    /**
     * Builds <tt>INSERT INTO <i>tableName</i> (<i>columns</i>) SELECT <i>values</i>[ UNION ALL SELECT <i>values</i>]...</tt> statements,
     * starting a new statement once the values exceed the character limit.
     * 
     * @param tableName the name of the table to use.
     * @param rows the rows to insert.
     * @param context the context information.
     * 
     * @return the Sequence of insert parameters.
     */
    protected Sequence buildInsertQueries(String tableName, Sequence rows, Object context) {
        // The header is completed only after the first row, because the column list is gathered
        // while that row is formatted. Later statements reuse the same header.
        StringBuffer header = new StringBuffer();
        header.append("INSERT INTO ");
        header.append(quoteTableName(tableName, context));
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        StringBuffer columnList = new StringBuffer();
        Sequence queries = new ArrayList();
        StringBuffer statement = new StringBuffer();
        int size = 0;
        for (int r = 0; r < rows.count(); r++) {
            Dictionary2 row = (Dictionary2) rows.get(r);
            StringBuffer values = new StringBuffer();
            Enumeration names = row.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // Only the first row decides the column list. An unmapped name there is skipped
                // for both the list and the value.
                if (r == 0) {
                    String columnName = quoteColumn(tableName, name, context);
                    if (columnName == null || columnName.length() == 0) {
                        continue;
                    }
                    if (columnList.length() > 0) {
                        columnList.append(getListSeparator());
                    }
                    columnList.append(columnName);
                }
                if (values.length() > 0) {
                    values.append(getListSeparator());
                }
                // the first row of each statement casts null values to the column type
                String value = formatValue(row.get(name), (String) columnTypes.get(name), statement.length() == 0, context);
                values.append(value);
                // size counts formatted value characters across the current statement. A null
                // result counts as one character.
                size = value == null ? size + 1 : value.length() + size;
            }
            if (r == 0) {
                header.append(" (").append(columnList).append(") ");
            }
            // The first row of a statement starts with the header; later rows are chained with
            // UNION ALL. Example: INSERT INTO [t] ([a],[b]) SELECT 'x',1 UNION ALL SELECT 'y',2.
            if (statement.length() == 0) {
                statement.append(header);
            }
            else {
                statement.append(" UNION ALL");
            }
            statement.append(" SELECT ").append(values);
            // Example with the default 400: rows of 150 characters each bring size to 150, 300 and
            // then 450. The third row therefore closes a three-row statement, and the fourth row
            // starts a new one with the header and typed nulls again.
            if (size > charLimit) {
                queries.add(new Parameter(this, 0, statement.toString()));
                statement = new StringBuffer();
                size = 0;
            }
        }
        // Whatever remains after the loop becomes the last statement. With no rows the result is
        // an empty Sequence.
        if (statement.length() > 0) {
            queries.add(new Parameter(this, 0, statement.toString()));
        }
        return queries;
    }

    /**
     * Returns a parameter with the select query built from the provided rules.
     * 
     * @param tableName the name of the table to use.
     * @param options the QueryRules to use.
     * @param context the context information.
     */
    protected Parameter buildSelectQuery(String tableName, QueryRules options, Object context) {
        StringBuffer buffer = new StringBuffer();
        String preamble = getPreamble(tableName, context);
        if (!StringUtils.isEmpty(preamble)) {
            buffer.append(preamble).append(getStatementEnd());
        }
        // Clauses are appended in a fixed order, each only if non-empty: top, columns, FROM,
        // WHERE, ORDER BY, then group by. Example: SELECT TOP (10) [a],[b] FROM [t] WHERE [a]='x'
        // ORDER BY [b] ASC.
        buffer.append("SELECT");
        String topClause = buildTopClause(options, context);
        if (!StringUtils.isEmpty(topClause)) {
            buffer.append(" ").append(topClause);
        }
        // Column selection comes from options.getFields(). buildColumnList handles the empty and *
        // cases.
        String columnList = buildColumnList(tableName, options.getFields(), context);
        if (!StringUtils.isEmpty(columnList)) {
            buffer.append(" ").append(columnList);
        }
        String fromClause = buildFromClause(tableName, context);
        if (!StringUtils.isEmpty(fromClause)) {
            buffer.append(" ").append(fromClause);
        }
        String whereClause = buildWhereFromOptions(tableName, options, context);
        if (!StringUtils.isEmpty(whereClause)) {
            buffer.append(" ").append(whereClause);
        }
        String orderByClause = buildOrderByClause(tableName, options, context);
        if (!StringUtils.isEmpty(orderByClause)) {
            buffer.append(" ").append(orderByClause);
        }
        String groupByClause = buildGroupBy(options, context);
        if (!StringUtils.isEmpty(groupByClause)) {
            buffer.append(" ").append(groupByClause);
        }
        String postscript = getPostscript(tableName, context);
        if (!StringUtils.isEmpty(postscript)) {
            buffer.append(getStatementEnd()).append(postscript);
        }
        return new Parameter(this, 1, buffer.toString());
    }

    /**
     * Builds the <tt><i>column</i>=<i>value</i>[,...]</tt> assignments of an update; image values are added as parameters to be bound later.
     * 
     * @param tableName the name of the table to use in the query.
     * @param updateFields the names of the fields that will be updated and the values they will take.
     * @param params the paremeters to use in the query.
     * @param context the context information.
     * 
     * @return the assignments.
     */
    protected String buildUpdateAssignments(String tableName, Dictionary2 updateFields, Sequence params, Object context) {
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        StringBuffer query = new StringBuffer();
        Enumeration names = updateFields.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String columnName = quoteColumn(tableName, name, context);
            // Unmapped fields are skipped. Mapped ones are written as [col]=literal, except image
            // values, which are converted and kept as placeholder entries in params.
            if (columnName != null && columnName.length() != 0) {
                if (query.length() > 0) {
                    query.append(getListSeparator());
                }
                String columnType = (String) columnTypes.get(name);
                String value = isImageType(columnType) ? addColumn(params, name, columnType, convertToDatabase(updateFields.get(name), columnType, context)) : formatColumnValue(updateFields.get(name), columnType, context);
                query.append(columnName).append("=").append(value);
            }
        }
        return query.toString();
    }

    /**
     * Updates the provided rows with one statement, selecting them with IN rules on the key columns.
     * 
     * @param tableName the name of the table to use.
     * @param rows the rows to update.
     * @param whenColumns the Sequence of key column names.
     * @param whenMap the Sequence of key values per row, or null to take them from the rows.
     * @param context the context information.
     * 
     * @return the number of rows modified.
     */
    protected int updateByKeys(String tableName, Sequence rows, Sequence whenColumns, Sequence whenMap, Object context) {
        try {
            Parameter parameter = null;
            try {
                // One IN rule per key column restricts the UPDATE to the listed keys. For example,
                // key id over rows with ids 1 and 2 adds [id] IN (1,2).
                QueryRules options = new QueryRules();
                for (int k = 0; k < whenColumns.count(); k++) {
                    String field = (String) whenColumns.get(k);
                    Sequence keyValues = new ArrayList();
                    // Without whenMap the key values come from the rows. With it, element k of
                    // each whenMap entry is used, so whenMap must be in the same order as rows.
                    if (whenMap == null) {
                        for (int i = 0; i < rows.count(); i++) {
                            keyValues.add(((Dictionary2) rows.get(i)).get(field));
                        }
                    }
                    else {
                        for (int i = 0; i < whenMap.count(); i++) {
                            keyValues.add(((Sequence) whenMap.get(i)).get(k));
                        }
                    }
                    options.add(field, ComparisonType.IN, keyValues);
                }
                // The SET part is built from the rows by buildCaseAssignments, whose WHEN
                // conditions read the key values from the rows themselves.
                parameter = buildKeyedUpdate(tableName, rows, whenColumns, options, context);
                // The whole group runs as a single statement, and that statement's affected count
                // is returned.
                return runStatement(parameter);
            }
            catch (Exception ex) {
                Logger.error(log, "Update query=" + parameter, ex);
                throw new Exception("update failed");
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Drops the provided column of the provided tableName.
     * 
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to drop.
     * @param columnType the columnType of the column.
     * @param columnSize the size of the column.
     * 
     * @return the number of affected rows from the drop query.
     */
    @Override
    public int dropColumn(String tableName, String columnName, String columnType, String columnSize, Object context) {
        // columnType and columnSize are passed on, but the default builder does not use them.
        Parameter query = buildDropColumnQuery(tableName, columnName, columnType, columnSize, context);
        return runStatement(query);
    }

    /**
     * Returns a parameter with the text <tt>INSERT INTO <i>tableName</i> ([<i>column</i>][,...]) VALUES (<i>value</i> [<i>value</i>][,...])</tt>.
     * @param tableName the name of the table to use.
     * @param columnValues the values to use.
     * @param context the context information.
     */
    protected Parameter buildInsertQuery(String tableName, Dictionary2 columnValues, Object context) {
        ArrayList columns = new ArrayList();
        StringBuffer query = new StringBuffer();
        query.append("INSERT INTO");

        query.append(" ").append(quoteTableName(tableName, context));

        // Image values are collected in columns as placeholders and everything else is inlined,
        // giving for example INSERT INTO [t] ([a],[b]) VALUES ('x',3).
        query.append(" ").append(buildInsertClause(tableName, columnValues, columns, context));
        return new Parameter(this, 0, query.toString(), columns);
    }

    /**
     * Returns a parameter with the text <tt>INSERT INTO <i>tableName</i> ([<i>column</i>][,...]) VALUES (<i>value</i> [<i>value</i>][,...])</tt>
     * for the columns of the first row, with all values as parameters to be bound later.
     * @param tableName the name of the table to use.
     * @param rows the values to insert.
     * @param context the context information.
     */
    protected Parameter buildInsertBatchQuery(String tableName, Sequence rows, Object context) {
        ArrayList columns = new ArrayList();
        StringBuffer query = new StringBuffer();
        query.append("INSERT INTO");

        query.append(" ").append(quoteTableName(tableName, context));

        // Only the first row's keys shape the statement. rows must be non-empty, and the other
        // rows are not read here.
        Dictionary2 row = (Dictionary2) rows.get(0);
        query.append(" ").append(buildInsertValuesList(tableName, row, columns, context));
        return new Parameter(this, 0, query.toString(), columns);

    }

    /**
     * Returns a parameter with the text <tt>DELETE FROM <i>tableName</i> [WHERE ...]</tt>.
     * @param removeEntity the name of the table to use.
     * @param options the QueryRules to use in the delete.
     * @param context the context information.
     */
    protected Parameter buildDeleteQuery(String removeEntity, QueryRules options, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("DELETE");
        query.append(" ").append(buildFromClause(removeEntity, context));
        // buildWhereFromOptions returns an empty string when there are no filters, so the DELETE
        // is then unrestricted.
        query.append(" ").append(buildWhereFromOptions(removeEntity, options, context));
        return new Parameter(this, 3, query.toString());
    }

    /**
     * Returns a parameter with the text <tt>ALTER TABLE <i>tableName</i> ADD <i>columnName</i> <i>columnType</i></tt>.
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to add.
     * @param columnType the columnType of the column to add.
     * @param columnSize the size of the column to add.
     */
    protected Parameter buildAddColumnQuery(String tableName, String columnName, String columnType, String columnSize, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("ALTER TABLE ").append(quoteTableName(tableName, context));

        query.append(" ADD ");
        query.append(quoteIdentifier(columnName));
        // A column named id always gets the identity type, and columnType and columnSize are
        // ignored. Other columns go through mapColumnType, for example ALTER TABLE [t] ADD [title]
        // NVARCHAR(50). The column name is not mapped through the handler.
        if ("id".equals(columnName)) {
            query.append(" ").append(getIdentityColumnType());
        }
        else {
            query.append(" ").append(mapColumnType(columnType, columnSize));
        }
        return new Parameter(this, 5, query.toString());
    }

    /**
     * Builds the set clause of a batch update, assigning each non key column a CASE on the key columns of each row.
     *
     * @param tableName the name of the table to use.
     * @param rows the Sequence of Dictionary2 objects with the column values of each row.
     * @param whenColumns the Sequence of column names to match in the CASE conditions.
     * @param params the Sequence of params for the values in the statement.
     * @param context the context information.
     *
     * @return the set clause.
     */
    protected String buildCaseAssignments(String tableName, Sequence rows, Sequence whenColumns, Sequence params, Object context) {
        Dictionary2 columnTypes = handler.getColumnTypes(tableName, context);
        // First pass: one WHEN fragment per row, built across the key columns. Row i's fragment
        // reads, for example, WHEN [id]=1 AND [region]='n' THEN.
        Sequence whereClauses = new ArrayList();
        for (int k = 0; k < whenColumns.count(); k++) {
            String columnName = (String) whenColumns.get(k);
            String columnType = (String) columnTypes.get(columnName);
            for (int i = 0; i < rows.count(); i++) {
                StringBuffer columnList;
                Dictionary2 row = (Dictionary2) rows.get(i);
                // The first key column creates a row's fragment, each later key column extends it
                // with AND, and THEN is added after the last key column.
                if (k == 0) {
                    columnList = new StringBuffer(" WHEN ");
                    whereClauses.add(columnList);
                }
                else {
                    columnList = (StringBuffer) whereClauses.get(i);
                    columnList.append(" AND ");
                }
                // Key values are always formatted as literals from the rows.
                String value = formatColumnValue(row.get(columnName), columnType, context);
                columnList.append(quoteColumn(tableName, columnName, context)).append("=").append(value);
                if (k == whenColumns.count() - 1) {
                    columnList.append(" THEN ");
                }
            }
        }

        StringBuffer result = new StringBuffer();
        // Second pass: the non-key columns of the first row decide which columns are assigned. All
        // rows must share them, which groupRows provides for updateRows.
        Sequence columns = new ArrayList(((Dictionary2) rows.get(0)).keys());
        for (int j = 0; j < columns.count(); j++) {
            String columnName = (String) columns.get(j);
            if (whenColumns.contains(columnName)) {
                continue;
            }
            String columnQuery = quoteColumn(tableName, columnName, context);
            if (columnQuery == null || columnQuery.length() == 0) {
                continue; //should not be added to query
            }
            if (result.length() > 0) {
                result.append(getListSeparator());
            }

            // Each column becomes col=CASE, followed by every row's WHEN ... THEN value and then
            // END. Example: name over rows (id 1, 'a') and (id 2, 'b') gives [name]=CASE WHEN
            // [id]=1 THEN 'a' WHEN [id]=2 THEN 'b' END.
            result.append(columnQuery).append("=CASE");
            for (int i = 0; i < rows.count(); i++) {
                Dictionary2 row = (Dictionary2) rows.get(i);
                String columnType = (String) columnTypes.get(columnName);
                String value;
                // Image values become placeholders appended to params in text order, one per row
                // for each image column.
                if (isImageType(columnType)) {
                    value = addColumn(params, columnName, columnType, convertToDatabase(row.get(columnName), columnType, context));
                }
                else {
                    value = formatColumnValue(row.get(columnName), columnType, context);
                }
                result.append(whereClauses.get(i)).append(value);
            }
            result.append(" END");
        }
        // SET is added last, so the separator test above sees only assignment text.
        result.insert(0, "SET ");
        return result.toString();
    }

    /**
     * Builds the column list clause of the query. If the column list is empty, all columns of the table except the excluded ones are retrieved;
     * if it is "*", all columns of the table are retrieved.
     * 
     * @param tableName the table name.
     * @param columnList the list of columns to retrieve.
     * @param context the context information.
     * 
     * @return the column list for the query.
     */
    protected String buildColumnList(String tableName, Sequence columnList, Object context) {
        Sequence tableColumns = handler.getColumns(tableName, context);
        Dictionary2 columns;

        // When the handler knows the table's columns and the caller asked for none or for *, the
        // table's own column list is used. The columns map then records which of those may be
        // written.
        if (tableColumns != null && (columnList == null || columnList.count() == 0 || "*".equals(columnList.get(0)))) {
            columns = new Hashtable(tableColumns.count());
            for (int i = 0; i < tableColumns.count(); i++) {
                columns.put((String) tableColumns.get(i), null);
            }
            // Only the empty request removes the handler's excluded columns; * keeps them all.
            // Example: table columns a, b, c with b excluded give [a],[c] for an empty request and
            // [a],[b],[c] for *.
            if (columnList == null || columnList.count() == 0) {
                Sequence excluded = handler.getExcludedColumns(tableName, context);
                if (excluded != null) {
                    for (int i = 0; i < excluded.count(); i++) {
                        columns.remove((String) excluded.get(i));
                    }
                }
            }
            columnList = tableColumns;
        }
        else {
            // With an explicit column list, columns stays null and every requested name is
            // written.
            columns = null;
        }
        // * is returned only when the handler has no column list for the table and nothing or *
        // was requested, or when the table's column list is empty.
        if (columnList == null || columnList.count() == 0 || "*".equals((String) columnList.get(0))) {
            return "*";
        }

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < columnList.count(); i++) {
            // Names are joined with a literal comma and passed through quoteColumn, which can add
            // a table prefix.
            if (columns == null || columns.contains(columnList.get(i))) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(quoteColumn(tableName, (String) columnList.get(i), context));
            }
        }
        return result.toString();
    }

    /**
     * Builds the where clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the where clause for the query.
     */
    protected String buildWhereFromOptions(String tableName, QueryRules options, Object context) {
        // Wraps the filter text in WHERE only when it is non-empty, so callers can append the
        // result after a space unconditionally.
        String result = buildFilterClause(tableName, options, context);
        if (result != null && result.length() > 0) {
            result = "WHERE " + result;
        }
        return result;
    }

    /**
     * Determines if a table contains a specific field.
     * 
     * @param tableName the name of the table to use in the query.
     * @param columnName the name of the column to search for.
     * @param context the context information.
     * 
     * @return if the column is present or not.
     */
    @Override
    public boolean columnExists(String tableName, String columnName, Object context) {
        // Checks the handler's column list for the table, not the database. A table the handler
        // has no columns for reports false.
        Sequence columns = handler.getColumns(tableName, context);
        return columns != null && columns.contains(columnName);
    }

    /**
     * Gets the lookup information about the provided code directly from the DB.
     * 
     * @param code the code to search for.
     * @param entity the Entity name to use.
     * @param context the context information.
     * 
     * @return the list of data.
     */
    @Override
    public Sequence lookup(String code, String entity, Object context) {
        // buildLookupQuery returns null in this class, so a subclass must provide the statement.
        Parameter lookupQuery = buildLookupQuery(code, entity, context);
        return selectPage(lookupQuery, null, 0, context);
    }

    /**
     * Returns a parameter with the text <tt>ALTER TABLE <i>tableName</i> ALTER COLUMN <i>columnName</i> <i>columnType</i></tt>.
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to alter.
     * @param columnType the new columnType of the column.
     * @param columnSize the new size of the column.
     */
    protected Parameter buildAlterColumnQuery(String tableName, String columnName, String columnType, String columnSize, Object context) {
        Parameter query = null;
        StringBuffer sql = new StringBuffer();
        sql.append("ALTER TABLE ").append(quoteTableName(tableName, context));

        sql.append(" ALTER COLUMN ");
        sql.append(quoteIdentifier(columnName));
        // A column named id always gets the identity type, and the requested type and size are
        // ignored.
        if ("id".equals(columnName)) {
            sql.append(" ").append(getIdentityColumnType());
        }
        else {
            sql.append(" ").append(mapColumnType(columnType, columnSize));
        }
        query = new Parameter(this, 5, sql.toString());

        return query;
    }

    /**
     * Adds several rows to the provided table.
     * 
     * @param tableName the name of the table to use.
     * @param columnValues the rows to add.
     * @param context the context information.
     * 
     * @return the result of the add.
     */
    protected abstract String buildMultiRowValues(String tableName, Sequence columnValues, Object context);

    /**
     * Builds the filter clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the filter clause for the query.
     */
    protected String buildFilterClause(String tableName, QueryRules options, Object context) {
        // With no filters at all buildWhere is not called. A list whose filters are all inactive
        // still yields an empty string from it.
        return ((options.getFilters().getCount() > 0) ? buildWhere(options.getFilters(), tableName, context) : "");
    }

    /**
     * Drops the provided index of the provided table.
     * 
     * @param tableName the name of the table to use.
     * @param indexName the name of the index to drop.
     * @param context the context information.
     * 
     * @return the number of affected rows.
     */
    @Override
    public int dropIndex(String tableName, String indexName, Object context) {
        Parameter query = buildDropIndexQuery(tableName, indexName, context);
        // The default builder produces DROP INDEX [ix] ON [t] with the table's database prefix.
        return runStatement(query);
    }

    /**
     * Builds the query <tt>SELECT <i>columns</i> FROM <i>tableName</i> WHERE <i>state</i>=1[ AND <i>orgunit</i> IN (...)] ORDER BY <i>order</i> ASC,<i>id</i> ASC</tt>.
     *
     * @param tableName the name of the table to use in the query.
     * @param columns the names of the columns to select, or null for all.
     * @param context the context information.
     */
    protected Parameter buildSelectActiveRows(String tableName, Sequence columns, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        // Columns and the table name are quoted as given with quoteIdentifier, without handler
        // mapping, so no database prefix is added.
        if (columns == null || columns.count() == 0) {
            query.append("*");
        }
        else {
            for (int i = 0; i < columns.count(); i++) {
                if (i != 0) {
                    query.append(",");
                }
                query.append(quoteIdentifier((String) columns.get(i)));
            }

        }
        query.append(" FROM ").append(quoteIdentifier(tableName));

        // Restrict the query to active rows.
        query.append(" WHERE");
        // The state condition is the value "1" formatted through the ValueUtils.toBoolean branch
        // of formatValue.
        query.append(" ").append(quoteIdentifier("state")).append("=").append(formatColumnValue("1", "0000000004", context));

        // An empty org-unit list adds no condition. Otherwise orgunit must be one of the handler's
        // units, each quoted as a string. Example: units A and B give AND [orgunit] IN ('A','B').
        Sequence orgUnits = handler.getOrgUnits(context);
        if (orgUnits.count() > 0) {
            query.append(" AND ");
            query.append(quoteIdentifier("orgunit")).append(" IN (");
            query.append(joinValues(orgUnits, "0000000005", context));
            query.append(")");
        }

        // Rows are ordered by the order column and then by id, both ascending.
        query.append(" ORDER BY ").append(quoteIdentifier("order")).append(" ASC,").append(quoteIdentifier("id")).append(" ASC");
        return new Parameter(this, 1, query.toString());
    }

    /**
     * Builds the query that drops a column of the provided table.
     * 
     * @param tableName the name of the table to use.
     * @param columnName the name of the column to drop.
     * @param columnType the columnType of the column, not used.
     * @param columnSize the size of the column, not used.
     * 
     * @return the parameter with the drop column query.
     */
    protected Parameter buildDropColumnQuery(String tableName, String columnName, String columnType, String columnSize, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("ALTER TABLE ").append(quoteTableName(tableName, context));

        // Produces ALTER TABLE [t] DROP COLUMN [c], with the column name quoted as given.
        query.append(" DROP COLUMN ").append(quoteIdentifier(columnName));
        return new Parameter(this, 5, query.toString());
    }

    /**
     * Builds the order by clause for the query.
     * 
     * @param tableName the name of the table to use in the query.
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the order by clause for the query.
     */
    protected String buildOrderByClause(String tableName, QueryRules options, Object context) {
        String result = buildOrderByItems(tableName, options, context);
        // ORDER BY is prefixed only when at least one mapped order item was produced.
        if (result != null && result.length() > 0) {
            result = "ORDER BY " + result;
        }
        return result;
    }

    /**
     * Builds the order by items for the order by clause.
     * 
     * @param tableName the name of the table to use in the query.
     * @param options the options to use in the query.
     * @param context the context information.
     * 
     * @return the order by items.
     */
    protected String buildOrderByItems(String tableName, QueryRules options, Object context) {
        // With no orders, buildOrderBy is not called and the result is an empty string.
        return (options.getOrders().getCount() > 0) ? buildOrderBy(options.getOrders(), tableName, context) : "";
    }

    /**
     * Builds the query to lookup for the provided code; null by default.
     * 
     * @param code the code to search for.
     * @param entity the entity to use in the query.
     * @param context the context information.
     * 
     * @return the lookup query.
     */
    protected Parameter buildLookupQuery(String code, String entity, Object context) {
        return null;
    }

    /**
     * Builds the query to drop an index with the specified name.
     * 
     * @param tableName the name of the table of the index.
     * @param indexName the name of the index to drop.
     * @param context the context information.
     * 
     * @return the complete parameter.
     */
    protected Parameter buildDropIndexQuery(String tableName, String indexName, Object context) {
        StringBuffer query = new StringBuffer();
        query.append("DROP INDEX ").append(quoteIdentifier(indexName)).append(" ON ").append(quoteTableName(tableName, context));
        return new Parameter(this, 6, query.toString());
    }

    /**
     * Builds the query to get the next ID value; null by default.
     * 
     * @param code the entity to use.
     * @param entity the name of the column the next id is returned in.
     * @param context the context information.
     * 
     * @return the next id query.
     */
    protected Parameter buildNextIdQuery(String code, String entity, Object context) {
        return null;
    }

    /**
     * Formats the provided columnName with prefix and sufix to the column name.
     * @param tableName The name of the table to use.
     * @param columnName the name of the column to format.
     * 
     * @return the formated name, or null if the column is not mapped.
     */
    public String quoteColumn(String tableName, String columnName, Object context) {
        String result = null;
        if (result == null) {
            // The handler maps the logical column name to the stored one. null means the column is
            // not mapped, and callers drop it from the statement.
            String alias = handler.getColumnName(tableName, columnName, context);
            if (alias != null) {
                // With a table prefix the result is [prefix].[column]; otherwise it is just
                // [column].
                String tableAlias = handler.getTablePrefix(tableName, columnName, context);
                if (tableAlias == null) {
                    result = quoteIdentifier(alias);
                }
                else {
                    result = quoteIdentifier(tableAlias) + getNameSeparator() + quoteIdentifier(alias); 
                }
            }
        }
        return result;
    }

    /**
     * Determines if the provided columnName type is a image field.
     * @param columnType the columnType of the column to use.
     * 
     * @return if the provided columnName is a image field.
     */
    protected boolean isImageType(String columnType) {
        // Only this code counts as an image. Such values are converted and bound as placeholders
        // instead of being formatted inline.
        return "0000000051".equals(columnType);
    }

    /**
     * Gets the quoted identifier for the specified database.
     *
     * @param string The identifier to quote
     *
     * @return The string with the correct quoted tags for use with the DBMS.
     */
    public String quoteIdentifier(String string) {
        // Example: orders gives [orders] with the default delimiters.
        return (getIdentOpen() + string + getIdentClose());
    }

    /**
     * Quotes and escapes the provided string, or returns the null literal if it is null.
     *
     * @param value The data value.
     */
    public String quoteValue(String value) {
        // Example: O'Brien gives 'O''Brien' with the default prefix and quotes. null gives the
        // bare NULL literal without quotes.
        return ((value == null) ? getNullLiteral() : (getStringPrefix() + getQuoteOpen() + escapeString(value) + getQuoteClose()));
    }

    /**
     * Escapes the single quotes of the string.
     * 
     * @param value the original string
     * @return escaped string in in selected db's lang
     */
    protected String escapeString(String value) {
        // Each single quote is doubled, the standard SQL escape inside a quoted literal.
        value = StringUtils.replace(value, "'", "''");
        return value;
    }

    /**
     * Gets an alternate name for a table alias.
     */
    public String getTableAlias(String table) {
        return null;
    }

    /**
     * Gets an alternate name for a column alias.
     */
    public String getColumnAlias(String table) {
        return null;
    }

    /**
     * Returns a NVARCHAR(len) column type for VARCHAR fields.
     * 
     * @param length the length for the field.
     * 
     * @return the nvarcharType for the provided length.
     */
    protected String nvarcharType(String length) {
        // Example: "50" gives NVARCHAR(50). The length is inserted as text, without checking.
        return "NVARCHAR(" + length + ")";
    }

    /**
     * Selects the distinct organisational units of the active rows of the provided entities.
     * 
     * @param entities the names of the entities to search.
     * @return a list of Organisational Units.
     */
    public Sequence selectOrgUnitsFor(String[] entities) {
        StringBuffer query = new StringBuffer();
        // The common head ends with the opening identifier delimiter, and each tail begins with
        // the closing one. The entity name written between them therefore becomes a quoted table
        // name, as in SELECT DISTINCT [orgunit] FROM [process] WHERE ...
        query.append("SELECT DISTINCT ").append(quoteIdentifier("orgunit")).append(" FROM ").append(getIdentOpen());

        // Tail for ordinary entities: active rows whose orgunit is the code of an active row in
        // the orgunit table.
        StringBuffer subQuery1 = new StringBuffer();
        subQuery1.append(getIdentClose()).append(" WHERE ");
        subQuery1.append(quoteIdentifier("state")).append("=").append(formatColumnValue("1", "0000000004", null)).append(" AND ");
        subQuery1.append(quoteIdentifier("orgunit")).append(" IN (SELECT ").append(quoteIdentifier("code"));
        subQuery1.append(" FROM ").append(quoteIdentifier("orgunit"));
        subQuery1.append(" WHERE ").append(quoteIdentifier("state")).append("=").append(formatColumnValue("1", "0000000004", null)).append(")");

        // Tail for link: the same test plus entity IN ('process','solution').
        StringBuffer subQuery2 = new StringBuffer();
        subQuery2.append(getIdentClose()).append(" WHERE ");
        subQuery2.append(quoteIdentifier("state")).append("=").append(formatColumnValue("1", "0000000004", null)).append(" AND ");
        subQuery2.append(quoteIdentifier("entity")).append(" IN ").append("('process','solution')").append(" AND ");
        subQuery2.append(quoteIdentifier("orgunit")).append(" IN (SELECT ").append(quoteIdentifier("code"));
        subQuery2.append(" FROM ").append(quoteIdentifier("orgunit"));
        subQuery2.append(" WHERE ").append(quoteIdentifier("state")).append("=").append(formatColumnValue("1", "0000000004", null)).append(")");

        StringBuffer subQuery = new StringBuffer();

        String entity = null;
        // One SELECT per entity, joined with UNION, which also removes duplicate units across
        // entities. An empty array gives empty query text.
        for (int i = 0; i < entities.length; i++) {
            entity = entities[i];
            if (subQuery.length() != 0) {
                subQuery.append(" UNION ");
            }
            if ("link".equals(entity)) {
                subQuery.append(query).append(entity).append(subQuery2);
            }
            else {
                subQuery.append(query).append(entity).append(subQuery1);
            }
        }

        Parameter bindParameter = new Parameter(this, 1, subQuery.toString());
        // Runs with a null context, as do the formatColumnValue calls above.
        return selectPage(bindParameter, null, 0, null);
    }

    /**
     * Casts the provided columnName as the provided columnType and size.
     * @param columnName the name of the column to use in the cast.
     * @param columnType the type to cast the column as.
     * @param size the length to use in the cast.
     * 
     * @return the cast expression.
     */
    protected String castAs(String columnName, String columnType, String size) {
        // Example: castAs("NULL", "0000000005", "1") gives CAST(NULL AS NVARCHAR(1)).
        StringBuffer result = new StringBuffer();
        result.append("CAST(");
        result.append(columnName);
        result.append(" AS ").append(mapColumnType(columnType, size)).append(")");
        return result.toString();
    }

    /**
     * Rethrows the provided throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at each throw rethrow(...) site as an unchecked type, and the cast is not
        // checked at run time. The original throwable, checked or not, therefore propagates
        // unchanged without a throws clause.
        throw (T) thrown;
    }
}
