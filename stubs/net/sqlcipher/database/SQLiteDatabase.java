/*
 * Stand-in for SQLCipher's SQLiteDatabase. It does NOT encrypt: every call is handed on to
 * Android's own android.database.sqlite database (the host's SQLite). The passphrase is only
 * checked by SQLiteOpenHelper against the one the database was created with.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase
{
	public interface CursorFactory
	{
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db)
	{
		this.db = db;
	}

	public void execSQL(String sql)
	{
		db.execSQL(sql);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs)
	{
		return db.delete(table, whereClause, whereArgs);
	}

	public void close()
	{
		db.close();
	}
}
