/*
 * Schedules, cancels and checks reminder alarms with AlarmManager, keying each broadcast by
 * RQS_CODE plus the reminder id so all three methods address the same pending intent. The
 * broadcast carries the reminder as a parcelled extra for AlarmReceiver.
 */
package com.priveren.letstalk.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.priveren.letstalk.utils.CustomLog;

import java.util.Calendar;

public class AlarmUtils {
	public static final String ALARM_ACTION = "com.spoiledmilk.mymood.ALARM_ACTION";
	public static final int RQS_CODE = 202837;
	
	public static void setAlarm(Context ctx, AlarmData reminder) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
        Intent intent = new Intent(ALARM_ACTION); 
        intent.putExtra("alarm_data", reminder);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code (id 5 uses 202842), so rescheduling an edited reminder sends its new data.
        PendingIntent sender =  PendingIntent.getBroadcast(ctx,RQS_CODE+(int)reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (reminder.isNever() ) {
			am.cancel(sender);
			sender.cancel();
		}
		else {
			Calendar alarmTime = reminder.calculateFirstAlarmTime();
			CustomLog.d("first alarm at: "+DateUtils.formatDateTime(ctx, alarmTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE));
			CustomLog.d("setting alarm with id "+RQS_CODE + (int)reminder.getId());
			// Only every-day reminders get a repeating alarm; others get a one-shot alarm that
			// AlarmReceiver reschedules after each firing.
			if (reminder.isEveryDay()) {
				am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, sender);
			}
			else {
				am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
			}
		}
	}

    public static void cancelAlarm(Context ctx, AlarmData reminder) {
        AlarmManager am = (AlarmManager)  ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        intent.putExtra("alarm_data", reminder);
        PendingIntent sender =  PendingIntent.getBroadcast(ctx,RQS_CODE+(int)reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender.cancel();
    }

    public static boolean isAlarmActive(Context ctx, long id) {
        Intent intent = new Intent(ALARM_ACTION );
        // FLAG_NO_CREATE returns null instead of creating a pending intent when no match exists;
        // extras are not part of the match, so the reminder itself is not needed.
        PendingIntent sender =  PendingIntent.getBroadcast(ctx,RQS_CODE+(int)id, intent, PendingIntent.FLAG_NO_CREATE);
        return sender != null;
    }
}
