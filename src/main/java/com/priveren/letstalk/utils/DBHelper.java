/*
 * Keeps reminders and taken-medicine records in the SQLite database "lillyDB". Reminders hold a
 * text, a repetition bit mask of week days, a time and a group naming the alarm service class. The
 * Medicines table holds one row per medicine taken, keyed by a date string. Every method opens the
 * database through the overridden getters, which return null instead of throwing, returns a
 * fallback value when it gets null, and closes the database before returning.
 */
package com.priveren.letstalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.MedicineAlarm;

import java.util.Calendar;
import java.util.LinkedList;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * onUpgrade does nothing, so raising this number would not change the schema of existing
	 * databases.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "lillyDB";
	private static final String TABLE_REMINDERS = "Reminders";
	private static final String TABLE_MEDICINE_TAKEN = "Medicines";
	
	// common properties
	private static final String KEY_ID = "_id"; 
	
	// Reminder properties
	private static final String KEY_TEXT = "Text";
	private static final String KEY_REPETITION = "Repetition";
	private static final String KEY_TIME = "Time";
	
	/**
	 * Holds the alarm service class name passed to addReminder. getAllReminders feeds it to
	 * AlarmData.newInstance to rebuild the right kind of alarm.
	 */
	private static final String KEY_REMINDER_GROUP = "reminder_group";
		
	
	public DBHelper(Context context)
	{ 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Turns an SQLiteException into a null return after forcing a log entry. Every caller in this
	 * class checks for null.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = super.getReadableDatabase();
		} 
		catch(SQLiteException e)
		{
			CustomLog.eForce("My Mood", "Cannot open database for reading: " + e.getMessage());
		}
		
		return db;
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = super.getWritableDatabase();
		} 
		catch(SQLiteException e)
		{
			CustomLog.eForce("My Mood", "Cannot open database for writing: " + e.getMessage());
		}
		
		return db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS makes re-running the create statements harmless.
		String CREATE_REMINDERS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REMINDERS + "(" 
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_TEXT + " TEXT," 
				+ KEY_REPETITION + " INTEGER," 
				+ KEY_TIME + " TEXT," 
				+ KEY_REMINDER_GROUP + " TEXT)";
		
		db.execSQL(CREATE_REMINDERS_TABLE);
		
		
		String CREATE_MEDICINES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MEDICINE_TAKEN + "(" 
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_TIME + " TEXT)";
		
		db.execSQL(CREATE_MEDICINES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// nothing happens here for the moment
		
	}
	
	/**
	 * Returns the new row id, or -1 when the database cannot be opened or the insert fails.
	 */
	public long addReminder(AlarmData ad, String alarmServiceClassName)
	{
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		if(db == null)
			return ret;
		
		ContentValues values = new ContentValues();
		values.put(KEY_TEXT, ad.getText());
		values.put(KEY_REPETITION, ad.getRepetitionInt());
		values.put(KEY_TIME, ad.getTime());
		values.put(KEY_REMINDER_GROUP, alarmServiceClassName);
		
		ret = db.insert(TABLE_REMINDERS, null, values);
		db.close();
		
		return ret;
		
	}
	
	/**
	 * A null class name becomes "%", which matches every group through LIKE. Returns null if the
	 * database cannot be opened, and an empty list when no row matches.
	 */
	public LinkedList<AlarmData> getAllReminders(String alarmServiceClassName)
	{
		LinkedList<AlarmData> adList = new LinkedList<AlarmData>();
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if(db == null)
			return null;
		
		String[] columns = new String[] { KEY_ID, KEY_TEXT, KEY_REPETITION,KEY_TIME,
				KEY_REMINDER_GROUP };
		String[] selectionArgs = new String[]
		{	alarmServiceClassName == null ? "%" : alarmServiceClassName};
		
		String selection = KEY_REMINDER_GROUP + " LIKE ?";
				
		cursor = db.query(TABLE_REMINDERS, columns, selection, selectionArgs, null, null, null, null);

		if (cursor != null && cursor.moveToFirst())
		{
			while (cursor != null && !cursor.isAfterLast())
			{
						
				int idPos = cursor.getColumnIndex(KEY_ID);
				int textPos = cursor.getColumnIndex(KEY_TEXT);
				int repPos = cursor.getColumnIndex(KEY_REPETITION);
				int timePos = cursor.getColumnIndex(KEY_TIME);
				int groupPos = cursor.getColumnIndex(KEY_REMINDER_GROUP);

				AlarmData ad = AlarmData.newInstance(cursor.getString(groupPos));
				ad.setId(cursor.getLong(idPos));
				ad.setText(cursor.getString(textPos));
				ad.setRepetitionInt(cursor.getInt(repPos));
				ad.setTime(cursor.getString(timePos));
				adList.add(ad);
				cursor.moveToNext();
						
			}

		}
		if(cursor != null)
			cursor.close();
		db.close();
				
		return adList;
		
	}
	
	/**
	 * Only text, repetition and time are changed, matched by id; the group is left as stored.
	 * Returns true only when exactly one row was updated.
	 */
	public boolean updateReminder(AlarmData ad)
	{
		int updatedRows = 0;
		SQLiteDatabase db = getWritableDatabase();
		if(db == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.put(KEY_TEXT, ad.getText());
		values.put(KEY_REPETITION, ad.getRepetitionInt());
		values.put(KEY_TIME, ad.getTime());
		
		
		updatedRows = db.update(TABLE_REMINDERS, values, KEY_ID + " = ?", new String[]{String.valueOf(ad.getId())});
		db.close();
		if(updatedRows == 1)
			return true;
		else
			return false;
		
	}
	
	public void deleteReminder(AlarmData ad)
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db == null)
			return;
		
		db.delete(TABLE_REMINDERS, KEY_ID + " = ?", new String[] {String.valueOf(ad.getId())} );
		db.close();
		
	}
	
	/**
	 * A repetition of 127 has all seven day bits set, so only reminders firing on every day of the
	 * week match. A null class name matches any group.
	 */
	public boolean everyDayReminderExists(String alarmServiceClassName)
	{
		Cursor cursor = null;
		
		{
			SQLiteDatabase db = getReadableDatabase();
			if(db == null)
				return false;
			
			String[] columns = new String[] { KEY_ID, KEY_TEXT, KEY_REPETITION,KEY_TIME,
									KEY_REMINDER_GROUP};
			// 127 means every day of the week
			String[] selectionArgs = new String[]
			{	alarmServiceClassName == null ? "%" : alarmServiceClassName, "127"};
			
			String selection = KEY_REMINDER_GROUP + " LIKE ?"+" AND "+KEY_REPETITION+" = ?";
					
			cursor = db.query(TABLE_REMINDERS, columns, selection, selectionArgs, null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				//Everyday reminder already exists
				cursor.close();
				db.close();
				return true;
			}
			
			if(cursor != null)
				cursor.close();
			db.close();
		}
		
		//Everyday reminder does not exist
		return false;
		
	}
	
	/**
	 * Matches reminders with at least one day set whose group equals the full MedicineAlarm class
	 * name. A null argument makes the LIKE part match everything, leaving the equality test as the
	 * only group filter.
	 */
	public boolean medicineAlarmExists(String alarmServiceClassName)
	{
		Cursor cursor = null;
		
		{
			SQLiteDatabase db = getReadableDatabase();
			if(db == null)
				return false;
			
			String[] columns = new String[] { KEY_ID, KEY_TEXT, KEY_REPETITION,KEY_TIME,
									KEY_REMINDER_GROUP};
			String[] selectionArgs = new String[]
			{	alarmServiceClassName == null ? "%" : alarmServiceClassName, "0", MedicineAlarm.class.getName()};
			
			String selection = KEY_REMINDER_GROUP + " LIKE ?"+" AND "+KEY_REPETITION+" != ?"+" AND reminder_group = ?";
					
			cursor = db.query(TABLE_REMINDERS, columns, selection, selectionArgs, null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				//Medicine alarm already exists
				if(cursor != null)
					cursor.close();
				db.close();
				return true;
			}
			
			if(cursor != null)
				cursor.close();
			db.close();
		}
		
		//Medicine alarm does not exist
		return false;
		
	}
	
	/**
	 * Counts reminders whose repetition mask contains the bit for dayOfWeek and whose group
	 * contains MedicineAlarm's simple name. For example, dayOfWeek 2 gives mask 4: a repetition of
	 * 127 counts, but 3 does not.
	 */
	public int getNumOfMedicineAlarms(int dayOfWeek)
	{
		int numOfAlarms = 0;
		// Repetition is a bit mask of week days
		int repetitionQuery = 1<<dayOfWeek;
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if(db == null)
			return 0;
		
		String[] columns = new String[] { KEY_ID, KEY_REPETITION,KEY_REMINDER_GROUP};
					
		cursor = db.query(TABLE_REMINDERS, columns, null, null, null, null, null);

		if (cursor != null)
		{
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
			// runs and 0 is returned.
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				if( (cursor.getInt(cursor.getColumnIndex(KEY_REPETITION)) & repetitionQuery) > 0 )
				{
					if(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_GROUP)).contains(MedicineAlarm.class.getSimpleName()))
					{
						numOfAlarms++;
					}
				}
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		db.close();
		
		return numOfAlarms;
	}
	
	/**
	 * When taken is true, one row with the given date is inserted first. Either way, the method
	 * returns how many rows carry that date, or -1 if the database or cursor is unavailable. The
	 * date must use the same format as numOfTakenMedicines to be counted there.
	 */
	public int takeMedicine(String date, boolean taken)
	{
		int count = -1;
		SQLiteDatabase db = getWritableDatabase();
		if(db == null)
			return count;
		
		ContentValues values = new ContentValues();
		values.put(KEY_TIME, date);
		
		if (taken)
			db.insert(TABLE_MEDICINE_TAKEN, null, values);
		
		Cursor c = null;
		String[] columns = new String[] { KEY_ID, KEY_TIME};
		c = db.query(TABLE_MEDICINE_TAKEN, columns, KEY_TIME + " = ?", new String[]{date}, null, null, null);
		
		if(c != null)
		{
			count = c.getCount();
			c.close();
		}
		
		db.close();
		
		return count;
	}
	
	/**
	 * Counts today's rows. It returns -1 when the database or cursor cannot be obtained.
	 */
	public int numOfTakenMedicines()
	{
		int numOfTakenMedicines = -1;
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if(db == null)
			return numOfTakenMedicines;
		
		Calendar cal = Calendar.getInstance();
		String[] columns = new String[] { KEY_ID, KEY_TIME};
		// Dates are stored as day, month and year separated by dots
		String date = cal.get(Calendar.DAY_OF_MONTH) + "." + cal.get(Calendar.MONTH) + "." + cal.get(Calendar.YEAR);
		cursor = db.query(TABLE_MEDICINE_TAKEN, columns, KEY_TIME+" = ?",
				new String[]{date}, null, null, null);

		if (cursor != null)
		{
			numOfTakenMedicines = cursor.getCount();
			
			cursor.close();
		}
		
		db.close();
		
		return numOfTakenMedicines;
	}
	
	/**
	 * Removes only today's taken-medicine rows and uses the same date format as
	 * numOfTakenMedicines.
	 */
	public void deleteMedicineTaken()
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db == null)
			return;
		
		Calendar cal = Calendar.getInstance();
		String date = cal.get(Calendar.DAY_OF_MONTH) + "." + cal.get(Calendar.MONTH) + "." + cal.get(Calendar.YEAR);
		db.delete(TABLE_MEDICINE_TAKEN, KEY_TIME + " = ?", new String[]{date});
		db.close();
	}
	
}
