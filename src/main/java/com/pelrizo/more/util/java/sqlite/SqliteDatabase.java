/*
 * Implements SqliteConnection's abstract operations on Android's SQLiteDatabase and
 * SQLiteStatement. The connection field and each statement arrive as plain Objects and are cast
 * back on every call, so statements must come from prepareStatement and the connection must hold
 * an SQLiteDatabase. Transactions follow Android's model: beginTransaction starts one, commit
 * marks it successful and ends it, and rollback ends it without that mark, which discards its
 * changes.
 */
package com.pelrizo.more.util.java.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqliteDatabase extends SqliteConnection {

	@Override
	protected Object openConnection(String database, int flags) {
		// A null cursor factory makes Android use its default cursors; the flags are passed
		// through unchanged.
		return SQLiteDatabase.openDatabase(database, null, flags);
	}
	
	@Override
	public String describe() {
		return "sqlite";
	}

	/**
	 * Android binding indexes start at 1 and match the ? placeholders in the compiled SQL in
	 * order; the same holds for the other bind methods.
	 */
	@Override
	protected void bindDouble(Object statement, int index, double value) {
		SQLiteStatement sql = (SQLiteStatement) statement;
		sql.bindDouble(index, value);
	}

	@Override
	protected void bindLong(Object statement, int index, long value) {
		SQLiteStatement sql = (SQLiteStatement) statement;
		sql.bindLong(index, value);
	}

	@Override
	protected void bindBlob(Object statement, int index, byte[] value) {
		SQLiteStatement sql = (SQLiteStatement) statement;
		sql.bindBlob(index, value);
	}

	@Override
	protected void closeConnection() {
		SQLiteDatabase connection = (SQLiteDatabase) this.connection;
		connection.close();
	}

	@Override
	protected boolean isOpen() {
		// Checks for null before casting, so a call before any connection is opened returns false
		// instead of throwing.
		return this.connection != null && ((SQLiteDatabase) this.connection).isOpen();
	}

	@Override
	protected void bindString(Object statement, int index, String value) {
		SQLiteStatement sql = (SQLiteStatement) statement;
		sql.bindString(index, value);
	}

	@Override
	protected void executeUpdate(Object statement) {
		((SQLiteStatement)statement).execute();
	}
	
	@Override
	protected long executeInsert(Object statement) {
		// Android returns the new row ID, or -1 when the insert fails.
		return ((SQLiteStatement)statement).executeInsert();
	}
	
	
	@Override
	protected void closeStatement(Object statement) {
		((SQLiteStatement)statement).close();
	}

	@Override
	public void beginTransaction() {
		((SQLiteDatabase)connection).beginTransaction();
	}

	@Override
	protected Cursor rawQuery(String sql, String[] substitutions) {
		return ((SQLiteDatabase)connection).rawQuery(sql, substitutions);
	}

	@Override
	public void commit() {
		// endTransaction runs in finally, so the transaction is ended even if marking it
		// successful throws.
		try {
			((SQLiteDatabase)connection).setTransactionSuccessful();
		}
		finally {
			((SQLiteDatabase)connection).endTransaction();
		}
	}

	/**
	 * Maps the flag onto SQLiteDatabase locking rather than onto transaction handling.
	 */
	@Override
	protected void setAutoCommit(boolean enabled) {
		((SQLiteDatabase)connection).setLockingEnabled(enabled);
	}

	@Override
	protected void bindNull(Object statement, int index) {
		((SQLiteStatement)statement).bindNull(index);
	}

	@Override
	protected void execSql(String sql) {
		((SQLiteDatabase)this.connection).execSQL(sql);
	}

	@Override
	protected Object prepareStatement(String sql) {
		// Compiles sql once into a reusable SQLiteStatement; callers release it through
		// closeStatement.
		return ((SQLiteDatabase)this.connection).compileStatement(sql);
	}

	@Override
	public void rollback() {
		((SQLiteDatabase)connection).endTransaction();
	}
}
