/*
 * Holds one day's mood entry. It moves between screens as a Parcelable and is read from and
 * written to the encrypted database. Day navigation shifts calendar by one day, then either copies
 * the stored entry for that day or resets the other fields to defaults, keeping the new date.
 * Static helpers query the database, and takeMedicine combines today's entry with medicine alarm
 * counts before saving it.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.DBHelper;
import com.priveren.letstalk.utils.EncryptedDBHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class MoodData implements Parcelable {
	/**
	 * -1 marks an entry not yet stored; save inserts such an entry and updates any other.
	 */
	public long _id;
	// 0 means no mood data available
	public int mood;
	public Calendar calendar;

	public String posNote;
	public String negNote;

	public boolean medicineTaken;

	private static EncryptedDBHelper dbHelper = null;

	public MoodData() {
		reset();
		calendar = Calendar.getInstance();
	}

	/**
	 * Leaves calendar untouched, so date navigation keeps the new day.
	 */
	private void reset() {
		_id = -1;
		mood = 0;
		posNote = "";
		negNote = "";
		medicineTaken = false;
	}

	public MoodData(MoodData moodData) {
		copy(moodData);
	}

	/**
	 * Shares the source's Calendar object rather than cloning it, so moving one entry's date also
	 * moves the other's. A null source leaves all fields unchanged.
	 */
	public void copy(MoodData moodData) {
		if (moodData != null) {
			_id = moodData._id;
			mood = moodData.mood;
			calendar = moodData.calendar;
			posNote = moodData.posNote;
			negNote = moodData.negNote;
			medicineTaken = moodData.medicineTaken;
		}
	}

	public MoodData(long _id, int mood, long timestamp, String posNote,
			String negNote, boolean medicineTaken) {
		this._id = _id;
		this.mood = mood;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		this.posNote = posNote;
		this.negNote = negNote;
		this.medicineTaken = medicineTaken;
	}

	private static EncryptedDBHelper getDbHelper(Context context) {
		return dbHelper == null ? new EncryptedDBHelper(
				context.getApplicationContext()) : dbHelper;
	}

	public boolean loadForDay(Context context) {

		MoodData moodData = getDbHelper(context).getMoodForDay(calendar);

		if (moodData != null) {
			copy(moodData);
			CustomLog.d("My Mood", "loaded mood data id = " + _id);
		}

		return moodData != null;
	}

	public void increaseDate(Context context) {
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		if (!loadForDay(context))
			reset();
	}

	public void decreaseDate(Context context) {
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		if (!loadForDay(context))
			reset();
	}

	public boolean save(Context context) {
		boolean ret;
		// A new entry takes the id returned by addMood; only an id above 0 counts as success.
		if (_id < 0) {
			_id = getDbHelper(context).addMood(this);
			ret = _id > 0;
			CustomLog.d("My Mood", "adding new mood data id = " + _id);
		} else {
			ret = getDbHelper(context).updateMood(this);
			CustomLog.d("My Mood", "saving mood data success = " + ret);
		}

		return ret;

	}

	/**
	 * medicineTaken is true only when marking as taken and the count returned by db.takeMedicine
	 * equals today's alarm count; for example, 2 alarms with 1 taken gives false. When unmarking
	 * with both counts equal and above zero, deleteMedicineTaken is called. The result of save is
	 * returned.
	 */
	public static boolean takeMedicine(Context context, boolean isTaken) {
		MoodData moodData = new MoodData();
		moodData.loadForDay(context);

		DBHelper db = new DBHelper(context);
		Calendar calendar = Calendar.getInstance();
		int dayIndex = dayToIndex(calendar.get(Calendar.DAY_OF_WEEK));
		int numOfAlarms = db.getNumOfMedicineAlarms(dayIndex);

		// Day, 0-based month and year, separated so that no two days give the same id.
		String dateID = calendar.get(Calendar.DAY_OF_MONTH) + "."
				+ calendar.get(Calendar.MONTH) + "." + calendar.get(Calendar.YEAR);
		int numOfMedicinesTaken = db.takeMedicine(dateID, isTaken);

		boolean taken = isTaken;
		if (taken)
			taken = numOfAlarms == numOfMedicinesTaken;

		moodData.medicineTaken = taken;

		if (!isTaken && numOfAlarms == numOfMedicinesTaken
				&& numOfMedicinesTaken > 0) {
			db.deleteMedicineTaken();
		}

		return moodData.save(context);
	}

	/**
	 * Maps Calendar weekdays to a Monday-first index: MONDAY (2) gives 0, SATURDAY (7) gives 5 and
	 * SUNDAY (1) gives 6.
	 */
	public static int dayToIndex(int day) {
		int ret;

		if (day == Calendar.SUNDAY) {
			ret = 6;
		} else {
			ret = day - Calendar.MONDAY;
		}
		return ret;
	}

	public static ArrayList<MoodData> getAllMoodData(Context context) {
		return getDbHelper(context).getAllMoodData();
	}

	public static ArrayList<MoodData> getAllMoodDataAfterDate(Context context,
			long time) {
		return getDbHelper(context).getAllMoodDataAfterDate(time);
	}

	public static boolean medicinesNotTaken(Context context) {
		Calendar cal = Calendar.getInstance();
		// Passes the time exactly seven days before now.
		cal.add(Calendar.DAY_OF_MONTH, -7);

		return getDbHelper(context).medicinesNotTaken(cal.getTimeInMillis());
	}

	public MoodData(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order that readFromParcel reads them, so changing one
		// requires changing the other. The boolean is stored as 1 or 0.
		dest.writeLong(_id);
		dest.writeInt(mood);
		dest.writeLong(calendar.getTimeInMillis());
		dest.writeString(posNote);
		dest.writeString(negNote);
		dest.writeInt(medicineTaken ? 1 : 0);
	}

	private void readFromParcel(Parcel in) {
		_id = in.readLong();
		mood = in.readInt();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(in.readLong());
		posNote = in.readString();
		negNote = in.readString();
		int i = in.readInt();
		medicineTaken = i != 0;
	}

	public static final Parcelable.Creator<MoodData> CREATOR = new Parcelable.Creator<MoodData>() {
		@Override
		public MoodData createFromParcel(Parcel in) {
			return new MoodData(in);
		}

		@Override
		public MoodData[] newArray(int size) {
			return new MoodData[size];
		}
	};
}
