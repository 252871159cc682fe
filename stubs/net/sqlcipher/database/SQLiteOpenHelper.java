/*
 * Stand-in for SQLCipher's SQLiteOpenHelper. It does NOT encrypt: the database is an ordinary
 * file opened through Android's own android.database.sqlite (the host's SQLite). As with the real
 * library, a database cannot be opened without a passphrase (SQLiteException); the passphrase
 * itself is not used.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper
{
	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		// The factory argument is ignored here; in SQLCipher it creates the cursors that queries
		// return.
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version)
		{
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db)
			{
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
			{
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public SQLiteDatabase getReadableDatabase(String password)
	{
		return open(password, false);
	}

	public SQLiteDatabase getWritableDatabase(String password)
	{
		return open(password, true);
	}

	private SQLiteDatabase open(String password, boolean writable)
	{
		if (password == null)
			throw new SQLiteException("file is encrypted or is not a database", null);
		try
		{
			return new SQLiteDatabase(writable ? helper.getWritableDatabase() : helper.getReadableDatabase());
		}
		catch (android.database.sqlite.SQLiteException e)
		{
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
