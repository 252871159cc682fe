/*
 * Stores mood entries and free-text notes in a SQLCipher database that is opened with the PIN held
 * by MyMoodApplication. The two no-argument getters wrap the keyed opens and return null on
 * failure, and every public method checks for that null before running its single query, insert,
 * update or delete. Each method opens its own connection and closes it before returning, so no
 * connection or cursor is kept between calls. Mood rows are looked up by a day string built by
 * formatDate, or filtered and ordered by their millisecond timestamp.
 */
package com.priveren.letstalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk.sections.mit_humor.MoodData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncryptedDBHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass as the schema version; onCreate builds both tables for this
     * version.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "lillyDB_enc";

    private static final String TABLE_MOODS = "moods";

    /**
     * Primary-key column shared by both tables; as an INTEGER PRIMARY KEY it is assigned on insert
     * when no value is given.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_MOOD = "mood";
    private static final String KEY_TIMESTAMP = "timestamp";
    /**
     * Day string from formatDate, used by getMoodForDay for exact-match lookups; the list queries
     * do not read it.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_POS_NOTE = "pos_note";
    private static final String KEY_NEG_NOTE = "neg_note";
    private static final String KEY_MEDICINE_TAKEN = "med_taken";

    private static final String TABLE_NOTES = "Notes";

    // Notes Table - column names
    private static final String KEY_TEXT = "Text";
    /**
     * The database is only keyed when it is opened through the two getters below, not here.
     */
    public EncryptedDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The PIN is the SQLCipher key, so a wrong or missing PIN shows up here as an SQLiteException
     * that is logged and turned into null rather than thrown.
     */
    public SQLiteDatabase getReadableDatabase(){
        try {
            return super.getReadableDatabase(MyMoodApplication.getEnteredPin());
        } catch (SQLiteException e){
            CustomLog.eForce("My Mood", "Cannot open database for reading: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same pattern as the reader: null on failure, which callers map to -1, false, an empty list
     * or null depending on the method.
     */
    public SQLiteDatabase getWritableDatabase(){
        try {
            return super.getWritableDatabase(MyMoodApplication.getEnteredPin());
        } catch (SQLiteException e){
            CustomLog.eForce("My Mood", "Cannot open database for writing: " + e.getMessage());
            return null;
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless if a table is already present.
        String CREATE_MOODS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MOODS
                + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_MOOD + " INTEGER,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_DATE + " TEXT,"
                + KEY_POS_NOTE + " TEXT,"
                + KEY_NEG_NOTE + " TEXT,"
                + KEY_MEDICINE_TAKEN + " INTEGER"
                + ")";
        db.execSQL(CREATE_MOODS_TABLE);

        String CREATE_NOTES_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NOTES + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TEXT + " TEXT" +
                 ")";
        db.execSQL(CREATE_NOTES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Calendar.MONTH counts from zero and Calendar.JANUARY is 0, so the month gets one added: day
     * 7 with MONTH 0 gives "07-01-" followed by the year with no padding.
     */
    private String formatDate(Calendar calendar) {
        return String.format(Locale.US, "%02d-%02d-%d", calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + Calendar.JANUARY + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Returns the first row whose date string equals the calendar's day, or null when there is
     * none or the database cannot be opened; the time of day plays no part in the match.
     */
    public MoodData getMoodForDay(Calendar calendar) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        MoodData moodData = null;
        Cursor cursor = db.query(TABLE_MOODS, new String[] { KEY_ID, KEY_MOOD, KEY_TIMESTAMP, KEY_DATE, KEY_POS_NOTE, KEY_NEG_NOTE, KEY_MEDICINE_TAKEN }, KEY_DATE + "=?",
                new String[] { formatDate(calendar) }, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            CustomLog.d("My Mood", "mood found in db");
            int idColIndex = cursor.getColumnIndex(KEY_ID);
            int moodColIndex = cursor.getColumnIndex(KEY_MOOD);
            int timestampColIndex = cursor.getColumnIndex(KEY_TIMESTAMP);
            int posNoteColIndex = cursor.getColumnIndex(KEY_POS_NOTE);
            int negNoteColIndex = cursor.getColumnIndex(KEY_NEG_NOTE);
            int medTakenColIndex = cursor.getColumnIndex(KEY_MEDICINE_TAKEN);
            // The stored integer is turned back into a boolean by testing for non-zero.
            moodData = new MoodData(cursor.getLong(idColIndex), cursor.getInt(moodColIndex), cursor.getLong(timestampColIndex), cursor.getString(posNoteColIndex), cursor.getString(negNoteColIndex), cursor.getInt(medTakenColIndex) != 0);
        }
        if (cursor != null) cursor.close();
        db.close();
        return moodData;
    }

    /**
     * Returns the new row id; -1 means either the database could not be opened or the insert
     * failed, and callers cannot tell the two apart.
     */
    public long addMood(MoodData moodData) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return -1;
        ContentValues values = new ContentValues();

        values.put(KEY_MOOD, moodData.mood);
        // The timestamp and the date string both come from the same calendar, so a day lookup and
        // a time-range query find the same row.
        values.put(KEY_TIMESTAMP, moodData.calendar.getTimeInMillis());
        values.put(KEY_DATE, formatDate(moodData.calendar));
        values.put(KEY_POS_NOTE, moodData.posNote);
        values.put(KEY_NEG_NOTE, moodData.negNote);
        values.put(KEY_MEDICINE_TAKEN, moodData.medicineTaken);
        // inserting row
        long result = db.insert(TABLE_MOODS, null, values);
        db.close();
        return result;
    }

    /**
     * Rewrites every column of the row matching moodData._id; since _id is the primary key at most
     * one row matches, so true means exactly that row changed.
     */
    public boolean updateMood(MoodData moodData) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put(KEY_MOOD, moodData.mood);
        values.put(KEY_TIMESTAMP, moodData.calendar.getTimeInMillis());
        values.put(KEY_DATE, formatDate(moodData.calendar));
        values.put(KEY_POS_NOTE, moodData.posNote);
        values.put(KEY_NEG_NOTE, moodData.negNote);
        values.put(KEY_MEDICINE_TAKEN, moodData.medicineTaken);
        // updating row
        int result = db.update(TABLE_MOODS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(moodData._id) });
        db.close();
        return result == 1;
    }

    /**
     * Deletes by _id only; no row count is reported, so a missing row and a success look the same
     * to the caller.
     */
    public void deleteMood(MoodData moodData) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return;
        db.delete(TABLE_MOODS, KEY_ID + " = ?",
                new String[] { String.valueOf(moodData._id) });
        db.close();
    }

    /**
     * Returns all mood rows, newest first; if the database cannot be opened the result is an empty
     * list, never null.
     */
    public ArrayList<MoodData> getAllMoodData() {
        ArrayList<MoodData> moodDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return moodDataArrayList;
        // The date column is not fetched; MoodData is built from the timestamp instead.
        String[] fields = new String[] { KEY_ID, KEY_MOOD, KEY_TIMESTAMP, KEY_POS_NOTE, KEY_NEG_NOTE, KEY_MEDICINE_TAKEN };
        Cursor cursor = db.query(TABLE_MOODS, fields,
                null, null, null, null
                , KEY_TIMESTAMP + " desc");
        if (cursor != null && cursor.moveToFirst()) {
            MoodData moodData;
            // The cursor null check is repeated here, though the outer if has already ruled out
            // null.
            while (cursor != null && !cursor.isAfterLast()) {
                int idColIndex = cursor.getColumnIndex(KEY_ID);
                int moodColIndex = cursor.getColumnIndex(KEY_MOOD);
                int timestampColIndex = cursor.getColumnIndex(KEY_TIMESTAMP);
                int posNoteColIndex = cursor.getColumnIndex(KEY_POS_NOTE);
                int negNoteColIndex = cursor.getColumnIndex(KEY_NEG_NOTE);
                int medTakenColIndex = cursor.getColumnIndex(KEY_MEDICINE_TAKEN);
                moodData = new MoodData(cursor.getLong(idColIndex), cursor.getInt(moodColIndex), cursor.getLong(timestampColIndex), cursor.getString(posNoteColIndex), cursor.getString(negNoteColIndex), cursor.getInt(medTakenColIndex) !=0);
                //adding each entries in the array list
                moodDataArrayList.add(moodData);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return moodDataArrayList;
    }

    /**
     * Keeps rows strictly after the given millisecond timestamp, oldest first; a row stamped
     * exactly at timestamp is left out.
     */
    public ArrayList<MoodData> getAllMoodDataAfterDate(long timestamp) {
        ArrayList<MoodData> moodDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return moodDataArrayList;
        String[] fields = new String[] { KEY_ID, KEY_MOOD, KEY_TIMESTAMP, KEY_POS_NOTE, KEY_NEG_NOTE, KEY_MEDICINE_TAKEN };
        // The timestamp is bound as a string, but the INTEGER affinity of the column makes SQLite
        // compare the two as numbers.
        Cursor cursor = db.query(TABLE_MOODS, fields,
                KEY_TIMESTAMP + " > ?", new String[] {""+timestamp}, null, null
                , KEY_TIMESTAMP + " asc");
        if (cursor != null && cursor.moveToFirst()) {
            MoodData moodData;
            while (cursor != null && !cursor.isAfterLast()) {
                int idColIndex = cursor.getColumnIndex(KEY_ID);
                int moodColIndex = cursor.getColumnIndex(KEY_MOOD);
                int timestampColIndex = cursor.getColumnIndex(KEY_TIMESTAMP);
                int posNoteColIndex = cursor.getColumnIndex(KEY_POS_NOTE);
                int negNoteColIndex = cursor.getColumnIndex(KEY_NEG_NOTE);
                int medTakenColIndex = cursor.getColumnIndex(KEY_MEDICINE_TAKEN);
                moodData = new MoodData(cursor.getLong(idColIndex), cursor.getInt(moodColIndex), cursor.getLong(timestampColIndex), cursor.getString(posNoteColIndex), cursor.getString(negNoteColIndex), cursor.getInt(medTakenColIndex) !=0);
                //adding each entries in the array list
                moodDataArrayList.add(moodData);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return moodDataArrayList;
    }

    /**
     * Scans rows after timestamp and returns false at the first one whose med_taken equals 1; with
     * no such row, no rows at all, or an unopenable database it returns true.
     */
    public boolean medicinesNotTaken(long timestamp) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return true;
        String[] fields = new String[] { KEY_ID, KEY_MOOD, KEY_TIMESTAMP, KEY_POS_NOTE, KEY_NEG_NOTE, KEY_MEDICINE_TAKEN };
        Cursor cursor = db.query(TABLE_MOODS, fields,
                KEY_TIMESTAMP + " > ?", new String[] {""+timestamp}, null, null
                , KEY_TIMESTAMP + " asc");
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor != null && !cursor.isAfterLast()) {
                int medTakenColIndex = cursor.getColumnIndex(KEY_MEDICINE_TAKEN);
                if (cursor.getInt(medTakenColIndex) == 1) {
                    // The early return must close the cursor and the connection itself, because it
                    // skips the closing calls after the loop.
                    if (cursor != null) cursor.close();
                    db.close();
                    return false;
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return true;
    }

    /*
    All database operations of the notes table
     */
    public long addNote(Note note){
        // Only the text is stored; the row id comes from the primary key and is returned, or -1 on
        // failure.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return -1;
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, note.getText());
        // Inserting Row
        long result = db.insert(TABLE_NOTES, null, values);
        db.close(); // Closing database connection
        return result;
    }

    /**
     * Unlike the mood lists, this returns null rather than an empty list when the database cannot
     * be opened, so callers must check for null.
     */
    public List<Note> getAllNotes(){
        List<Note> noteList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        String[] fields = new String[] { KEY_ID, KEY_TEXT };
        // looping through all rows and adding to list
        Cursor cursor = db.query(TABLE_NOTES, fields,
                null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Note note;
            while (cursor != null && !cursor.isAfterLast()) {
                int idColIndex = cursor.getColumnIndex(KEY_ID);
                int textColIndex = cursor.getColumnIndex(KEY_TEXT);
                note = new Note();
                note.setId(cursor.getLong(idColIndex));
                note.setText(cursor.getString(textColIndex));
                // Adding note to list
                noteList.add(note);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        // return note list
        return noteList;
    }

    /**
     * Counts the notes by fetching every row and reading the cursor size; -1 means the database
     * could not be opened, which differs from 0 for an empty table.
     */
    public int getNotesCount(){
        int size = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return -1;
        String[] fields = new String[] { KEY_ID, KEY_TEXT };
        Cursor cursor = db.query(TABLE_NOTES, fields,
                null, null, null, null, null);
        if (cursor != null)
            size = cursor.getCount();
        if (cursor != null) cursor.close();
        db.close();
        return size;
    }
    /**
     * Returns the note with this id, or null when no row matches or the database cannot be opened.
     */
    public Note getNote(long noteId) {
        Note note = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        String[] fields = new String[] { KEY_ID, KEY_TEXT };
        Cursor cursor = db.query(TABLE_NOTES, fields,
                KEY_ID + " = ?", new String[] { String.valueOf(noteId) }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex(KEY_ID);
            int textColIndex = cursor.getColumnIndex(KEY_TEXT);
            note = new Note();
            note.setId(cursor.getLong(idColIndex));
            note.setText(cursor.getString(textColIndex));
        }
        if (cursor != null) cursor.close();
        db.close();
        return note;
    }

    /**
     * Writes only the text of the row with note.getId(); true means exactly one row changed.
     */
    public boolean updateNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, note.getText());
        // updating row
        int result = db.update(TABLE_NOTES, values, KEY_ID + " = ?",
                new String[] { String.valueOf(note.getId()) });
        db.close();
        return result == 1;
    }

    /**
     * Returns true whenever the database opened, whether or not a row with this id existed; false
     * only when it could not be opened.
     */
    public boolean deleteNote(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return false;
        db.delete(TABLE_NOTES, KEY_ID + " = ?", new String[] { String.valueOf(id) });
        db.close();
        return true;
    }
}
