/*
 * Stand-in for SQLCipher's SQLiteException (SQLCipher is not available here).
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException
{
	public SQLiteException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
