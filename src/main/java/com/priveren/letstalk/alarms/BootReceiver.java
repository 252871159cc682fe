package com.priveren.letstalk.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: once the device has booted, ResetAlarmsService sets them again.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver does no work itself; the service resets the alarms outside the receiver's
		// short lifetime.
		context.startService(new Intent(context, ResetAlarmsService.class));
	}
}
