/*
 * Holds one reminder's id, text, time of day and a 7-bit weekday mask, and turns them into firing
 * times, display strings and database calls. Subclasses supply addAlarm and getExtrasId, so save
 * stores new rows through the subclass and updates existing rows here. calculateFirstAlarmTime and
 * calculateNextAlarmTime use the same Monday-based day index as the mask, and AlarmUtils and
 * AlarmReceiver schedule from their results. The fields travel inside intents through
 * writeToParcel and readFromParcel, which must keep the same field order.
 */
package com.priveren.letstalk.alarms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.DBHelper;

import java.util.Calendar;
import java.util.LinkedList;

public abstract class AlarmData implements Parcelable{

	/**
	 * Stays -1 until save stores the row; save treats any negative id as not yet stored.
	 */
	protected long id = -1;
	protected String text;
	protected int hours = 0;
	protected int minutes = 0;
	protected int repetition = 0x7f;// bit mask: bit i set = reminder on day i (bit 0 = monday)
								// 0x7f every day
								// 0 never

	private static DBHelper dbHelper = null;
	
	public AlarmData() {
		id = -1;
		text = "";
		repetition = 0x7f;
		hours = 0;
		minutes = 0;
	}
	
	public AlarmData(long id, String text, int repetition, String time) {
		this.id = id;
		this.text = text;
		setRepetitionInt(repetition);
		setTime(time);
	}

	public AlarmData(Parcel in) {
		readFromParcel(in);
	}

	public AlarmData(String text) {
		this.text = text;
		Calendar calendar = Calendar.getInstance();
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
	}

	public AlarmData(String text, Integer currentHour, Integer currentMinute) {
		this.text = text;
		hours = currentHour;
		minutes = currentMinute;
	}

	/**
	 * Builds a subclass from its fully qualified class name by reflection, so that class needs a
	 * public no-argument constructor; on any of the three caught failures it logs and returns
	 * null.
	 */
	public static AlarmData newInstance(String className) {
		AlarmData newInstance = null;
		try {
			newInstance = (AlarmData) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			CustomLog.eForce("My Mood", "AlarmData newInstance() InstantiationException", e);
		} catch (IllegalAccessException e) {
			CustomLog.eForce("My Mood", "AlarmData newInstance() IllegalAccessException", e);
		} catch (ClassNotFoundException e) {
			CustomLog.eForce("My Mood", "AlarmData newInstance() ClassNotFoundException", e);
		}
		return newInstance;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * dayIndex counts from Monday = 0. Clearing inverts the single bit and keeps only the low 7
	 * bits, e.g. clearing day 2 on 0x7f gives mask 0x7b and repetition 0x7b.
	 */
	public void checkDay(int dayIndex, boolean checked) {
		int mask = 1 << dayIndex;
		if(checked) {
			repetition = repetition | mask;
		}
		else {
			mask = ~mask & 0x7f;
			repetition = repetition & mask;
		}
	}
	
	public boolean isNever() {
		return (repetition == 0);
	}
	
	public boolean isEveryDay() {
		return (repetition == 0x7f);
	}
	
	public int getHours() {
		return hours;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	/**
	 * Uses today's slot only if today's bit is set and the time is still ahead of now; otherwise
	 * it defers to calculateNextAlarmTime, which returns null for an empty mask.
	 */
	public Calendar calculateFirstAlarmTime() {
		Calendar alarmTime, now;
		now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		// Maps Calendar's Sunday=1..Saturday=7 onto the mask's Monday=0..Sunday=6; Sunday comes
		// out as -1 and is wrapped to 6.
		int day_of_week = now.get(Calendar.DAY_OF_WEEK) - 2;	//DAY_OF_WEEK monday = 2
		if(day_of_week == -1)
			day_of_week = 6;
		
		if((repetition & (1 << day_of_week)) == 0) {
			alarmTime = calculateNextAlarmTime();
		}
		else {
			// first check if it is today
			alarmTime = Calendar.getInstance();
			alarmTime.set(Calendar.HOUR_OF_DAY, hours);
			alarmTime.set(Calendar.MINUTE, minutes);
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.set(Calendar.MILLISECOND, 0);
			if(alarmTime.after(now) == false) {
				alarmTime = calculateNextAlarmTime();
			}
		}
		
		return alarmTime;
	}
	
	/**
	 * Always picks a day after today: the mask is rotated right by today's index plus one inside 7
	 * bits, so bit k means k+1 days from now, and the lowest set bit gives the offset. Example:
	 * Wednesday (index 2) with only Friday set (0x10) gives (0x10<<4 | 0x10>>3) & 0x7f = 0x02, so
	 * ndays = 1 and two days are added. With only today's bit set the offset is 7 days.
	 */
	public Calendar calculateNextAlarmTime() {
		if(isNever())
			return null;
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.set(Calendar.HOUR_OF_DAY, hours);
		alarmTime.set(Calendar.MINUTE, minutes);
		alarmTime.set(Calendar.SECOND, 0);
		int day_of_week = alarmTime.get(Calendar.DAY_OF_WEEK) - 2;		//DAY_OF_WEEK monday = 2
		if(day_of_week == -1)
			day_of_week = 6;
		
		repetition &= 0x7f;
		int rot = ((repetition << (7 - (day_of_week + 1))) | (repetition  >> (day_of_week + 1)));
		rot &= 0x7f;
		
		int ndays = 0;
		for(ndays = 0 ; ndays < 7 ; ndays++) {
			if(((1 << ndays) & rot) != 0)
				break;
		}
		alarmTime.add(Calendar.DAY_OF_MONTH, ndays + 1);
		return  alarmTime;
	}
	
	public int getRepetitionInt() {
		return repetition;
	}
	
	public void setRepetitionInt(int repetitionInt) {
		// Drops any bits above the seven days.
		repetition = repetitionInt & 0x7f;
	}
	
	/**
	 * Joins the localized day names of the set bits with spaces; a space is added before every set
	 * day after Monday, so a mask without Monday starts with a space, which getLongRepetition
	 * trims.
	 */
	public String getRepetition() {
		String displayRepetition = "";
		int mask = 0x0001;
		String[] dayStrings = MyMoodApplication.getStringArray("day", 7);
		for(int i = 0 ; i < dayStrings.length ; i++) {
			if((repetition & mask) > 0) {
				if(i != 0) {
					displayRepetition += " ";
				}
				displayRepetition += dayStrings[i];
			}
			mask <<= 1;
		}
		
		return displayRepetition;
	}
	
	/**
	 * Unpadded, e.g. 9:05 gives "9:5"; setTime parses this form back.
	 */
	public String getTime() {
		return hours+":"+minutes;
	}
	
	public boolean[] getCheckedDays() {
		boolean ret[] = new boolean[7];
		int mask = 0x0001;
		for(int i = 0 ; i < ret.length ; i++) {
			if((repetition & mask) != 0) {
				ret[i] = true;
			}
			mask <<= 1;
		}
		return ret;
	}
	
	/**
	 * Shows the never or every-day string for an empty or full mask, otherwise at most three day
	 * names followed by "..." and stops there; e.g. Monday, Tuesday, Wednesday and Friday show
	 * only the first three. count keeps a space from leading the text.
	 */
	public String getFormatedRepetition() {
		String displayRepetition = "";
		int mask = 0x0001, count = 0;
		String neverStr, everyDayStr;
		neverStr = MyMoodApplication.getString("never");
		everyDayStr = MyMoodApplication.getString("everyDay");
		String[] dayStrings = MyMoodApplication.getStringArray("day", 7);
		if(repetition == 0) {
			displayRepetition = neverStr;
		}
		else if(repetition == 0x7f) {
			displayRepetition = everyDayStr;
		}
		else {
			for(int i = 0 ; i < dayStrings.length ; i++) {
				if((repetition & mask) > 0) {
					if(i != 0) {
						if(count != 0) {
							displayRepetition += " ";
						}
					}
					displayRepetition += dayStrings[i];
					++count;
					if(count == 3) {
						displayRepetition += "...";
						break;
					}
				}
				mask <<= 1;
			}
		}
		
		return displayRepetition;
	}
	public void setHours(Integer currentHour) {
		hours = currentHour;
	}

	public void setMinutes(Integer currentMinute) {
		minutes = currentMinute;
	}
	
	public void setTime(String timeStr) {
		// Without a colon, hours is set and then reading the missing minutes part throws; the
		// exception is swallowed, so minutes keep their old value. Non-numeric parts leave the
		// affected fields unchanged.
		String time[] = timeStr.split(":");
		try {
			hours = Integer.parseInt(time[0]);
			minutes = Integer.parseInt(time[1]);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Chooses between the never string, the every-day string and the plain day list by the length
	 * of the trimmed text, not by the mask.
	 */
	public String getLongRepetition() {
		
		String ret = getRepetition().trim();
		String neverStr, everyDayStr;
		neverStr = MyMoodApplication.getString("never");
		everyDayStr = MyMoodApplication.getString("everyDay");
		if(ret.length()  < 3) {
			ret = neverStr;
		}
		else if(ret.length() >= 27) {
			ret = everyDayStr;
		}
		
		
		return ret;
	}
	
	/**
	 * Pads each part to two digits, e.g. 9 and 5 give "09:05".
	 */
	public String getFormatedTime() {
		String ret = "";
		
		int hour = hours;
		String tmp = "" + hour;
		if(tmp.length() == 1)
			ret += "0";
		ret += hour;
		
		ret += ":";
		
		int min = minutes;
		tmp = "" + min;
		if(tmp.length() == 1)
			ret += "0";
		ret += min;
		
		return ret;
	}
	
	/**
	 * Returns the shared helper when one is set, otherwise a new helper built on the application
	 * context.
	 */
	protected static DBHelper getDbHelper(Context context) {
		return dbHelper == null ? new DBHelper(context.getApplicationContext()) : dbHelper;
	}

	public void delete(Context context) {
		getDbHelper(context).deleteReminder(this);
	}

	/**
	 * A negative id sends the reminder to the subclass's addAlarm, which returns the new row id;
	 * that id is kept and only a positive one counts as success. Otherwise the existing row is
	 * updated.
	 */
	public boolean save(Context context) {
		boolean ret;
		if (id < 0) {
			id = addAlarm(context);
			ret = id > 0 ? true : false;
			CustomLog.d("My Mood", "adding alarm mood data id = " + id);
		} else {
			ret = updateAlarm(context);
			CustomLog.d("My Mood", "saving alarm data success = " + ret);
		}
		return ret;
	}

	public boolean updateAlarm(Context context) {
		return getDbHelper(context).updateReminder(this);
	}
		
	public abstract long addAlarm(Context context);
	
	public static LinkedList<AlarmData> getAllReminders(Context context) {
		// Passes null as the type, where the subclasses pass their class name to filter by type.
		return getDbHelper(context).getAllReminders(null);
	}


	/*
	 * PARCELLING
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly, since the parcel carries no field
		// names.
		dest.writeLong(id);
		dest.writeString(text);
		dest.writeInt(hours);
		dest.writeInt(minutes);
		dest.writeInt(repetition);
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		text = in.readString();
		hours = in.readInt();
		minutes = in.readInt();
		repetition = in.readInt();
	}
	
	public static final Parcelable.Creator<AlarmData> CREATOR = new Parcelable.Creator<AlarmData>() {
		@Override
		public AlarmData createFromParcel(Parcel in) {
			return null;
		}

		@Override
		public AlarmData[] newArray(int size) {
			return new AlarmData[size];
		}
	};

	// for extras in the intent:
	public abstract String getExtrasId();
	

}
