/*
 * Medicine-type reminder: it stores and queries its rows under its own class name and marks its
 * notifications with the "isMedicinalarm" extras id. Its CREATOR rebuilds it from a parcel through
 * the AlarmData parcel constructor, so AlarmReceiver gets it back as this type.
 */
package com.priveren.letstalk.alarms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class MedicineAlarm extends AlarmData {

	public static final Parcelable.Creator<MedicineAlarm> CREATOR = new Parcelable.Creator<MedicineAlarm>() {
		@Override
		public MedicineAlarm createFromParcel(Parcel in) {
			return new MedicineAlarm(in);
		}

		@Override
		public MedicineAlarm[] newArray(int size) {
			return new MedicineAlarm[size];
		}
	};

	public MedicineAlarm(Parcel in) {
		super(in);
	}

	/**
	 * The public no-argument constructor lets AlarmData.newInstance create this class by name.
	 */
	public MedicineAlarm() {
		
	}

	public MedicineAlarm(String text) {
		super(text);
	}

	public MedicineAlarm(String text, int currentHour, int currentMinute) {
		super(text, currentHour, currentMinute);
	}

	public static LinkedList<AlarmData> getAllMedicinalarms(Context context) {
		return getDbHelper(context).getAllReminders(MedicineAlarm.class.getName());
	}

	public static boolean medicineAlarmExists(Context context) {
		return getDbHelper(context).medicineAlarmExists(MedicineAlarm.class.getName());
	}

	@Override
	public long addAlarm(Context context) {
		return getDbHelper(context).addReminder(this, MedicineAlarm.class.getName());
	}
	
	@Override
	public String getExtrasId() {
		return getMedicineAlarmExtrasId();
	}

	public static String getMedicineAlarmExtrasId() {
		return "isMedicinalarm";
	}
	

}
