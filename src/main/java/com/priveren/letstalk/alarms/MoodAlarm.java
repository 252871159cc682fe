/*
 * Mood-type reminder: like MedicineAlarm it tags its database rows with its class name, rebuilds
 * itself from parcels and uses the "isMoodalarm" extras id for notification intents. It also
 * offers a constructor taking id, text, mask and an "h:m" time string.
 */
package com.priveren.letstalk.alarms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class MoodAlarm extends AlarmData {

	public static final Parcelable.Creator<MoodAlarm> CREATOR = new Parcelable.Creator<MoodAlarm>() {
		@Override
		public MoodAlarm createFromParcel(Parcel in) {
			return new MoodAlarm(in);
		}

		@Override
		public MoodAlarm[] newArray(int size) {
			return new MoodAlarm[size];
		}
	};

	public MoodAlarm(Parcel in) {
		super(in);
	}

	public MoodAlarm(String text) {
		super(text);
	}

	public MoodAlarm() {
		
	}

	public MoodAlarm(long id, String text, int repetition, String time) {
		super(id, text, repetition, time);
	}

	public static LinkedList<AlarmData> getAllMoodalarms(Context context) {
		return getDbHelper(context).getAllReminders(MoodAlarm.class.getName());
	}

	@Override
	public long addAlarm(Context context) {
		return getDbHelper(context).addReminder(this, MoodAlarm.class.getName());
	}
	
	@Override
	public String getExtrasId() {
		return getMoodAlarmExtrasId();
	}

	public static String getMoodAlarmExtrasId() {
		return "isMoodalarm";
	}

	/**
	 * Queries the helper with this class name as the type filter.
	 */
	public static boolean everyDayReminderExists(Context context) {
		return getDbHelper(context).everyDayReminderExists(MoodAlarm.class.getName());
	}
}
