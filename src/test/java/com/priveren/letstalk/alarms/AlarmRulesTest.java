/*
 * Checks how reminders are scheduled with AlarmManager and how their weekday masks read as text. A
 * mask holds one bit per weekday with Monday in bit 0, so 0x7f is every day and 0 is never. bit
 * turns "n days from today" into its bit, and at gives the matching trigger time in seconds.
 * Scheduling goes through AlarmUtils.setAlarm and is read back from Robolectric's shadow
 * AlarmManager. The scheduling test moves the default zone so that now is near noon, and the zone
 * is restored after every test.
 */
package com.priveren.letstalk.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.priveren.letstalk.AppDriver;
import com.priveren.letstalk.MyMoodApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
	/**
	 * Captured when the test instance is created, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A time zone in which it is now about noon, so no case crosses midnight. */
	public static void noonNow() {
		// Milliseconds since UTC midnight. At 09:20 UTC that is 33 600 000, and (43 200 000 - 33
		// 600 000) / 3 600 000 = 2.67, which rounds to 3. That gives GMT+03:00, where it is then
		// 12:20.
		long msOfDay = System.currentTimeMillis() % 86400000L;
		long hours = Math.round((43200000L - msOfDay) / 3600000.0);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
	}

	/** The day `days` from today at h:00, as AlarmData's time (seconds zeroed). */
	public static long at(int days, int h) {
		// In the default zone; milliseconds are not cleared, but the division by 1000 drops them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	public static int bit(int days) {
		// Today's weekday shifted by days, with Monday as 0. On a Wednesday (4), bit(2) is 1 <<
		// ((4 - 2 + 7 + 2) % 7) = 1 << 4, Friday's bit.
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return 1 << ((dow - Calendar.MONDAY + 7 + days) % 7);
	}

	/**
	 * Sets reminder 1 at hour:00 and returns the alarm the shadow lists as next.
	 */
	private static ShadowAlarmManager.ScheduledAlarm schedule(int mask, int hour) {
		Context ctx = RuntimeEnvironment.getApplication();
		AlarmUtils.setAlarm(ctx, new MoodAlarm(1, "r", mask, hour + ":0"));
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void nextAlarmTimeFromTheDayMaskAndTheClock() {
		noonNow();
		// Every case reschedules reminder 1, which replaces its pending alarm, so the peeked alarm
		// is always the latest.
		ShadowAlarmManager.ScheduledAlarm a = schedule(0x7f, 13);
		assertEquals("every day, later today", at(0, 13), a.getTriggerAtMs() / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
		a = schedule(0x7f, 11);
		assertEquals("every day, time passed: tomorrow", at(1, 11), a.getTriggerAtMs() / 1000);
		a = schedule(bit(0), 11);
		assertEquals("only today, time passed: in a week", at(7, 11), a.getTriggerAtMs() / 1000);
		assertEquals("chosen days: one-shot", 0, a.getIntervalMs());
		a = schedule(bit(0), 13);
		assertEquals(at(0, 13), a.getTriggerAtMs() / 1000);
		a = schedule(bit(2) | bit(5), 13);
		assertEquals("next chosen day", at(2, 13), a.getTriggerAtMs() / 1000);
		// Computed from the alarm itself, a one-day mask skips today even though 13:00 is still
		// ahead and gives a week later; setAlarm above scheduled today.
		assertEquals("the receiver's next one-shot", at(7, 13),
				new MoodAlarm(1, "r", bit(0), "13:0").calculateNextAlarmTime().getTimeInMillis() / 1000);
		// With today and three days on both set, the later day is picked; a 0 mask has no next
		// time.
		assertEquals(at(3, 13), new MoodAlarm(1, "r", bit(3) | bit(0), "13:0").calculateNextAlarmTime().getTimeInMillis() / 1000);
		assertNull(new MoodAlarm(1, "r", 0, "13:0").calculateNextAlarmTime());
	}

	@Test
	public void neverAndDeleteCancel() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		MoodAlarm one = new MoodAlarm(1, "a", 0x7f, "8:0");
		MoodAlarm two = new MoodAlarm(2, "b", 0x01, "9:0");
		AlarmUtils.setAlarm(ctx, one);
		AlarmUtils.setAlarm(ctx, two);
		// Setting the same reminder again keeps a single pending alarm for it.
		AlarmUtils.setAlarm(ctx, one);
		assertEquals("one pending alarm per reminder", 2, am.getScheduledAlarms().size());
		// Mask 0 makes setAlarm cancel the reminder's alarm instead of scheduling one.
		one.setRepetitionInt(0);
		AlarmUtils.setAlarm(ctx, one);
		assertEquals("never: cancelled", 1, am.getScheduledAlarms().size());
		assertFalse(AlarmUtils.isAlarmActive(ctx, 1));
		assertTrue(AlarmUtils.isAlarmActive(ctx, 2));
		AlarmUtils.cancelAlarm(ctx, two);
		assertTrue(am.getScheduledAlarms().isEmpty());
		assertFalse(AlarmUtils.isAlarmActive(ctx, 2));
	}

	@Test
	public void repetitionTexts() {
		// The first run downloads the content that supplies the day names.
		AppDriver.firstRun();
		String[] d = MyMoodApplication.getStringArray("day", 7);
		String never = MyMoodApplication.getString("never"), every = MyMoodApplication.getString("everyDay");
		// 0x05 is days 0 and 2, 0x0f days 0 to 3, 0x7e every day but day 0. The short form ends
		// with ... after three days when more are chosen, and the long form lists them all.
		int[] masks = { 0, 0x7f, 0x05, 0x06, 0x0f, 0x7e };
		String[] formated = { never, every, d[0] + " " + d[2], d[1] + " " + d[2], d[0] + " " + d[1] + " " + d[2] + "...", d[1] + " " + d[2] + " " + d[3] + "..." };
		String[] full = { never, every, d[0] + " " + d[2], d[1] + " " + d[2], d[0] + " " + d[1] + " " + d[2] + " " + d[3],
				d[1] + " " + d[2] + " " + d[3] + " " + d[4] + " " + d[5] + " " + d[6] };
		for (int i = 0; i < masks.length; i++) {
			MoodAlarm a = new MoodAlarm(1, "r", masks[i], "8:0");
			assertEquals("new alarm row", formated[i], a.getFormatedRepetition());
			assertEquals("list row", full[i], a.getLongRepetition());
		}
		MoodAlarm a = new MoodAlarm(1, "r", 0x7f, "8:0");
		// Unchecking days 0 and 6 clears bits 0 and 6: 0x7f - 0x01 - 0x40 = 0x3e.
		a.checkDay(0, false);
		a.checkDay(6, false);
		assertEquals(0x3e, a.getRepetitionInt());
		assertTrue(a.getCheckedDays()[1] && !a.getCheckedDays()[6]);
	}
}
