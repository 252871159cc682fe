/*
 * Re-registers every stored reminder with AlarmManager through AlarmUtils.setAlarm each time the
 * service is started, then stops itself. Reminders with an empty mask are cancelled rather than
 * set by that call.
 */
package com.priveren.letstalk.alarms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priveren.letstalk.utils.CustomLog;

import java.util.LinkedList;

public class ResetAlarmsService extends Service {
	private static final String TAG = "BootService";
	
	private LinkedList<AlarmData> reminderList;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
        CustomLog.i(TAG, "Boot service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	CustomLog.i(TAG, "onStartCommand()");

		reminderList = AlarmData.getAllReminders(this);
		for (AlarmData reminder : reminderList) {
			AlarmUtils.setAlarm(this, reminder);
		}
		// Stops only for this start id, so a newer start request keeps the service running.
		stopSelf(startId);
    	
        // All alarms are set again, so the service need not be restarted.
        return START_NOT_STICKY;
    }
}
