/*
 * Handles each fired reminder broadcast: reads the parcelled AlarmData, schedules the next
 * one-shot alarm for reminders set to some weekdays, then posts a notification that opens
 * RootActivity. Every-day reminders are not rescheduled here because AlarmUtils.setAlarm gives
 * them a daily repeating alarm. The request code RQS_CODE plus the reminder id is the same one
 * AlarmUtils uses, so the new pending intent replaces the previous one.
 */
package com.priveren.letstalk.alarms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CustomLog.d("AlarmReceiver onReceive");

		if (getAbortBroadcast()) {
			CustomLog.d("aborting receiver");
			return;
		}

		// The concrete subclass is rebuilt through its own CREATOR, since the extra records the
		// class along with the fields.
		AlarmData ad = intent.getParcelableExtra("alarm_data");

		CustomLog.d(String.format(Locale.ENGLISH,
				"received reminder event: id = %d repeition = 0x%02x time = %d:%02d", ad.getId(),
				ad.getRepetitionInt(), ad.getHours(), ad.getMinutes()));
		// Only reminders with a non-negative id and mask and an in-range 24-hour time are
		// rescheduled; 0x7f is excluded because that alarm already repeats daily.
		if (ad.getId() >= 0 && ad.getRepetitionInt() >= 0 && ad.getHours() >= 0 && ad.getHours() < 24
				&& ad.getMinutes() >= 0 && ad.getMinutes() < 60 // 24 hour clock
				&& ad.getRepetitionInt() != 0x7f) {
			Calendar nextAlarmTime = ad.calculateNextAlarmTime();
			CustomLog.d("next alarm at: "
					+ DateUtils.formatDateTime(context, nextAlarmTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE));
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// schedule it again for the next run
			Intent newIntent = new Intent(AlarmUtils.ALARM_ACTION);
			newIntent.putExtra("alarm_data", ad);	//send which reminder is it
			PendingIntent sender = PendingIntent.getBroadcast(context, AlarmUtils.RQS_CODE + (int) ad.getId(),
					newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.getTimeInMillis(), sender);
		}
		createNotification(context, ad);
	}

	private void createNotification(Context context, AlarmData ad) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, RootActivity.class);
		CustomLog.d("received notif type = " + ad.getExtrasId());
		// The data URI carries the extras id so mood and medicine notifications build distinct
		// intents; with request code 0 and FLAG_UPDATE_CURRENT, reminders of the same type share
		// and refresh one pending intent.
		intent.setData(Uri.fromParts("mymood", "custom", ad.getExtrasId()));
		CustomLog.d(Uri.fromParts("mymood", "custom", ad.getExtrasId()).toString());
		// Sets a true flag under the reminder type's extras id key for the opened activity.
		intent.putExtra(ad.getExtrasId(), true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		String description = MyMoodApplication.getString("reminder");

		builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(MyMoodApplication.getString("app_name") + " " + description)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentText(description)
				.setContentTitle(MyMoodApplication.getString("app_name"));
		builder.setStyle(new NotificationCompat.InboxStyle());

		// Falls back to the default ringtone when no default notification sound is available.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (alarmSound == null) {
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alarmSound == null) {
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		builder.setSound(alarmSound);
		Notification n = builder.build();

		// The notification id is the reminder id, so a later firing of the same reminder replaces
		// its notification.
		notificationManager.notify((int) ad.getId(), n);
	}
}
