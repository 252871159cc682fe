/*
 * Drives the reminders section through Robolectric the way a user would: the static helpers find
 * views in the top fragment, click, tap wheels and open context menus, idling the main looper
 * after each step so posted work runs. moodReminder and medicineReminders create, edit and delete
 * reminders through the screens, then check what MoodAlarm and MedicineAlarm have stored and what
 * the shadow AlarmManager holds. A Save or Back that pops the pushed fragment throws, so each such
 * step ends in popFails, and the next step starts from a new RootActivity built by reopen.
 * theAlarmFires and the boot test skip the screens: they save reminders directly and send their
 * broadcasts.
 */
package com.priveren.letstalk.sections.reminders;

import static com.priveren.letstalk.MyMoodApplication.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.AppDriver;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.AlarmRulesTest;
import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.ResetAlarmsService;
import com.priveren.letstalk.password.EnterPasswordActivity;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodActivity;
import com.priveren.letstalk.splash.SplashActivity;
import com.priveren.letstalk.utils.DBHelper;
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.alarms.MoodAlarm;
import com.priveren.letstalk.controls.wheel_hour_picker.WheelView;
import com.priveren.letstalk_fr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/**
	 * Runs whatever the main looper has due within one second, so clicks, fragment transactions
	 * and broadcasts have taken effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Searches only the top fragment's view, so an id that also occurs in a fragment below it is
	 * not found there; click and shown search the whole activity instead.
	 */
	static View v(RootActivity r, int id) {
		return r.getTopFragment().getView().findViewById(id);
	}

	static String text(RootActivity r, int id) {
		return ((TextView) v(r, id)).getText().toString();
	}

	static void click(RootActivity r, int id) {
		r.findViewById(id).performClick();
		idle();
	}

	/**
	 * getChildAt counts from the first visible row, so pos must be a row that is laid out on
	 * screen; the list is returned for further checks.
	 */
	static ListView row(RootActivity r, int listId, int pos) {
		ListView lv = (ListView) v(r, listId);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		idle();
		return lv;
	}

	static boolean shown(RootActivity r, int id) {
		return r.findViewById(id).isShown();
	}

	/** Taps the wheel `rows` rows away from its centre. */
	static void tap(WheelView w, int rows) {
		// The wheel's height is split into fifths: for a 500-pixel wheel, rows = 2 gives 250 + 2 *
		// 100 = 450, two fifths of the height below the centre.
		float y = w.getHeight() / 2f + rows * w.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp and one position, so the wheel sees a tap rather than a
		// drag or fling.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, w.getWidth() / 2f, y, 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** A step that pops a fragment pushed by pushFragment: the pop throws (hidden resource name as popEnter animation). */
	static void popFails(RootActivity r, int navButton) {
		AppDriver.assertPopFails(() -> r.findViewById(navButton).performClick());
	}

	/** The app's root opened again as its alarm screens open it ("noPassword"), on the mood or medicine list. */
	static RootActivity reopen(int entry) {
		// Every call builds a new RootActivity and walks from the dashboard tile to the chosen
		// list, so entry 0 gives the mood list and 1 the medicine list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("noPassword", true);
		RootActivity r = Robolectric.buildActivity(RootActivity.class, i).setup().get();
		click(r, R.id.btnPamindelse);
		row(r, R.id.listReminders, entry);
		return r;
	}

	/** Long press on a row and the context menu's first item, Delete. */
	static void delete(RootActivity r, int listId, int pos) {
		ListView lv = (ListView) v(r, listId);
		// showContextMenuForChild returns true only when a menu was shown for the row, so a row
		// without a context menu fails here.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(pos)));
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first item is checked to be Delete before it is clicked, so a change in menu order
		// fails the test instead of choosing another action.
		assertEquals(getString("delete"), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		idle();
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The deletion checks expect a cancelled alarm to be absent from this list.
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	@After
	public void closeApp() {
		// Shuts down what AppDriver started, so the next test begins without a running app.
		AppDriver.close();
	}

	@Test
	public void moodReminder() {
		RootActivity root = AppDriver.unlockedRoot();
		click(root, R.id.btnPamindelse);
		assertTrue(root.getTopFragment() instanceof RemindersFragment);
		ListView menu = (ListView) v(root, R.id.listReminders);
		// The reminders menu has two rows, mood at 0 and medicine at 1, the positions that reopen
		// and row are given below.
		assertEquals(2, menu.getCount());
		assertEquals(getString("moodListReminder"), rowText(menu, 0, R.id.listItem));
		assertEquals(getString("medicineListReminder"), rowText(menu, 1, R.id.listItem));
		row(root, R.id.listReminders, 0);
		assertTrue(root.getTopFragment() instanceof ReminderListFragment);
		// With no mood reminder stored, the empty-list layout shows and the list is hidden.
		assertEquals(View.VISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertEquals(View.INVISIBLE, v(root, R.id.listReminders).getVisibility());
		assertEquals(getString("set_new_reminder"), text(root, R.id.textSetNewReminder));

		click(root, R.id.btnAdd);
		assertTrue(root.getTopFragment() instanceof NewAlarmFragment);
		assertEquals(View.VISIBLE, v(root, R.id.imgReminderBackgroundIcon).getVisibility());
		assertEquals(getString("everyDay"), text(root, R.id.textRepetition));
		// The default description is cut to its first 17 characters with an ellipsis added.
		assertEquals(getString("humorReminder").substring(0, 17) + "...", text(root, R.id.textDescription));
		WheelView hours = (WheelView) v(root, R.id.hour), mins = (WheelView) v(root, R.id.mins);
		// The wheels are set directly and then tapped two rows down: hour 7 + 2 = 9, and minute 58
		// + 2 = 60, which wraps to 0.
		hours.setCurrentItem(7);
		mins.setCurrentItem(58);
		tap(hours, 2);
		tap(mins, 2);
		assertEquals("a tap moves the wheel; minutes wrap", "9:0", hours.getCurrentItem() + ":" + mins.getCurrentItem());
		// Save has stored and scheduled the alarm by the time its pop throws, so the checks below
		// read the database and AlarmManager instead of the screen.
		popFails(root, R.id.btnSave);
		List<AlarmData> stored = MoodAlarm.getAllMoodalarms(root);
		assertEquals(1, stored.size());
		// The stored time has no zero padding, while the list shows it as 09:00.
		assertEquals("9:0", stored.get(0).getTime());
		assertEquals(getString("humorReminder"), stored.get(0).getText());
		assertEquals("every day: a repeating alarm", AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());

		root = reopen(0);
		ListView list = (ListView) v(root, R.id.listReminders);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertEquals("09:00", rowText(list, 0, R.id.textTime));
		assertEquals(getString("everyDay"), rowText(list, 0, R.id.textRepetition));
		// The add button is hidden once a mood reminder exists.
		assertFalse("only one mood reminder", shown(root, R.id.btnAdd));

		// Opening the row edits the existing reminder: the wheel starts at 9, and a tap two rows
		// down gives 11.
		row(root, R.id.listReminders, 0);
		hours = (WheelView) v(root, R.id.hour);
		assertEquals(9, hours.getCurrentItem());
		tap(hours, 2);
		popFails(root, R.id.btnSave);
		stored = MoodAlarm.getAllMoodalarms(root);
		assertEquals("edited in place", 1, stored.size());
		assertEquals("11:0", stored.get(0).getTime());
		// Editing replaces the alarm rather than adding a second one.
		assertEquals(1, alarms().size());

		root = reopen(0);
		row(root, R.id.listReminders, 0);
		click(root, R.id.tableRowRepeat);
		ListView days = (ListView) v(root, R.id.listReminderRepetition);
		assertEquals(7, days.getCount());
		assertEquals(getString("repetition_0"), rowText(days, 0, R.id.textRepetition));
		// An every-day reminder has all seven days checked; tapping the last day, row 6, unchecks
		// only that day and leaves row 5 checked.
		row(root, R.id.listReminderRepetition, 6);
		assertFalse(((CheckBox) days.getChildAt(6).findViewById(R.id.checkRepetition)).isChecked());
		assertTrue(((CheckBox) days.getChildAt(5).findViewById(R.id.checkRepetition)).isChecked());
		popFails(root, R.id.btnBack);

		root = reopen(0);
		row(root, R.id.listReminders, 0);
		click(root, R.id.tableRowDescription);
		EditText description = (EditText) v(root, R.id.textReminderDescription);
		assertEquals(getString("humorReminder"), description.getText().toString());
		// Clear is visible while the description has text, GONE once it is empty, and visible
		// again as soon as text is typed.
		assertEquals(View.VISIBLE, v(root, R.id.btnClear).getVisibility());
		v(root, R.id.btnClear).performClick();
		assertEquals("", description.getText().toString());
		assertEquals(View.GONE, v(root, R.id.btnClear).getVisibility());
		description.setText("Walk");
		assertEquals(View.VISIBLE, v(root, R.id.btnClear).getVisibility());
		popFails(root, R.id.btnBack);

		root = reopen(0);
		// Deleting removes the stored reminder and cancels its alarm; with the list now empty, the
		// add button returns.
		delete(root, R.id.listReminders, 0);
		assertTrue(MoodAlarm.getAllMoodalarms(root).isEmpty());
		assertTrue("its alarm cancelled", alarms().isEmpty());
		assertEquals(View.VISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertTrue(shown(root, R.id.btnAdd));
	}

	@Test
	public void medicineReminders() {
		RootActivity root = AppDriver.unlockedRoot();
		click(root, R.id.btnPamindelse);
		// Row 1 of the reminders menu opens the medicine list.
		row(root, R.id.listReminders, 1);
		assertTrue(root.getTopFragment() instanceof MedicinListFragment);
		assertEquals(View.VISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertEquals(getString("addMedicineExp"), text(root, R.id.textSetNewMedicine));
		click(root, R.id.btnAdd);
		// The new-alarm screen swaps its background icons here: the medicine one shows and the
		// mood one is hidden.
		assertEquals(View.VISIBLE, v(root, R.id.imgMedBackgroundIcon).getVisibility());
		assertEquals(View.INVISIBLE, v(root, R.id.imgReminderBackgroundIcon).getVisibility());
		((WheelView) v(root, R.id.hour)).setCurrentItem(8);
		popFails(root, R.id.btnSave);

		root = reopen(1);
		// Unlike the mood list, the medicine list keeps its add button when a reminder is already
		// stored.
		assertTrue("several allowed", shown(root, R.id.btnAdd));
		click(root, R.id.btnAdd);
		((WheelView) v(root, R.id.hour)).setCurrentItem(20);
		popFails(root, R.id.btnSave);
		List<AlarmData> stored = MedicineAlarm.getAllMedicinalarms(root);
		assertEquals(2, stored.size());
		// The second reminder keeps the default medicine text, because its description was not
		// changed.
		assertEquals(getString("medicineReminder"), stored.get(1).getText());
		assertTrue(MoodAlarm.getAllMoodalarms(root).isEmpty());
		// Each medicine reminder has its own alarm, and none of them belongs to the mood list.
		assertEquals("one alarm each", 2, alarms().size());

		root = reopen(1);
		ListView list = (ListView) v(root, R.id.listMedicines);
		assertEquals(2, list.getCount());
		// For the 20 o'clock reminder at row 1, only the two hour digits are checked.
		assertEquals("20", rowText(list, 1, R.id.textTime).substring(0, 2));
		// Deleting row 0 leaves one stored reminder, one alarm and one row.
		delete(root, R.id.listMedicines, 0);
		assertEquals(1, MedicineAlarm.getAllMedicinalarms(root).size());
		assertEquals(1, alarms().size());
		assertEquals(1, ((ListView) v(root, R.id.listMedicines)).getCount());
	}

	/** The alarm's broadcast as the device sends it: ordered, to the app's receivers. */
	static void fire(AlarmData ad) {
		// An alarm is matched to its reminder by its PendingIntent's request code, RQS_CODE plus
		// the reminder's id; a reminder with no scheduled alarm sends nothing.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getRequestCode() == AlarmUtils.RQS_CODE + ad.getId())
				RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(a.operation).getSavedIntent(), null);
		idle();
	}

	/**
	 * Returns the trigger time, in whole seconds, of the first alarm matching the reminder, or -1
	 * when none is scheduled; the tests compare their expected values in seconds.
	 */
	static long next(AlarmData ad) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getRequestCode() == AlarmUtils.RQS_CODE + ad.getId())
				return a.getTriggerAtMs() / 1000;
		return -1;
	}

	@Test
	public void theAlarmFires() {
		// The default time zone is saved here and put back in finally, so a zone set during the
		// test does not carry over into later tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			// Opening and then closing the unlocked app leaves it set up with the PIN that typePin
			// enters later.
			AppDriver.unlockedRoot();
			AppDriver.close();
			AlarmRulesTest.noonNow();
			Context ctx = RuntimeEnvironment.getApplication();
			// as NewAlarmFragment's Save stores and sets them
			AlarmData mood = new MoodAlarm(getString("humorReminder")), med = new MedicineAlarm(getString("medicineReminder"));
			mood.setTime("13:0");
			med.setTime("13:0");
			// The medicine reminder repeats only on days 0 and 2, while the mood one keeps its
			// default, so the two are rescheduled differently after firing.
			med.setRepetitionInt(AlarmRulesTest.bit(0) | AlarmRulesTest.bit(2));
			for (AlarmData ad : new AlarmData[] { mood, med }) {
				ad.save(ctx);
				AlarmUtils.setAlarm(ctx, ad);
			}
			// Before firing, the medicine alarm is due on day 0 at 13:00.
			assertEquals(AlarmRulesTest.at(0, 13), next(med));

			fire(mood);
			fire(med);
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// With the app closed, each alarm posts a notification, and the medicine one is keyed
			// by the reminder's id.
			assertEquals(2, shadowOf(nm).size());
			Notification n = shadowOf(nm).getNotification((int) med.getId());
			assertEquals(getString("app_name"), shadowOf(n).getContentTitle().toString());
			assertEquals(getString("reminder"), shadowOf(n).getContentText().toString());
			// After firing, the chosen-days reminder is set again as a single alarm for its next
			// day, day 2, while the every-day one keeps its repeating alarm.
			assertEquals("chosen days: the next one-shot", AlarmRulesTest.at(2, 13), next(med));
			assertEquals("every day: left repeating", AlarmRulesTest.at(0, 13), next(mood));

			// tapping the notification with the app closed: splash, PIN, the medicine question
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			Intent moodTap = shadowOf(shadowOf(nm).getNotification((int) mood.getId()).contentIntent).getSavedIntent();
			// Building RootActivity from the tap intent does not open the reminder: it starts the
			// splash for a result and finishes itself.
			RootActivity first = Robolectric.buildActivity(RootActivity.class, tap).create().get();
			assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertTrue(first.isFinishing());
			AppDriver.launch();
			assertTrue(AppDriver.top() instanceof EnterPasswordActivity);
			// After the PIN, the medicine question opens instead of the dashboard.
			AppDriver.typePin("1234");
			OnMedicineAlarmActivity question = (OnMedicineAlarmActivity) AppDriver.top();
			assertEquals(getString("takeMedicine"), ((TextView) question.findViewById(R.id.textMedicine)).getText().toString());
			question.findViewById(R.id.btnYes).performClick();
			assertTrue(question.isFinishing());

			MoodData today = new MoodData();
			today.loadForDay(ctx);
			// Yes marks today's record as medicine taken and raises the taken-medicine count to
			// one.
			assertTrue("today's only medicine taken", today.medicineTaken);
			assertEquals(1, new DBHelper(ctx).numOfTakenMedicines());

			// the app open: its receiver opens the screen at once, no notification
			AppDriver.launch();
			AppDriver.typePin("1234");
			RootActivity root = (RootActivity) AppDriver.top();
			// Notifications are cleared so that the zero counts below show nothing was posted
			// while the app was open.
			nm.cancelAll();
			fire(mood);
			Intent opened = shadowOf(root).getNextStartedActivityForResult().intent;
			assertEquals(RegisterMoodActivity.class.getName(), opened.getComponent().getClassName());
			// The fallback is true, so this passes only if the extra is present and false.
			assertFalse(opened.getBooleanExtra("isRootClosing", true));
			assertEquals(0, shadowOf(nm).size());
			fire(med);
			AppDriver.follow();
			question = (OnMedicineAlarmActivity) AppDriver.top();
			question.findViewById(R.id.btnNo).performClick();
			today.loadForDay(ctx);
			// No clears today's medicine flag, which the earlier Yes had set.
			assertFalse(today.medicineTaken);
			assertEquals(0, shadowOf(nm).size());

			// a mood notification tapped with the app closed goes to the splash and the PIN first
			first = Robolectric.buildActivity(RootActivity.class, moodTap).create().get();
			assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
			// The mood tap leaves a flag in the default preferences under MoodAlarm's extras key,
			// and that flag carries the request past the splash and the PIN.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(MoodAlarm.getMoodAlarmExtrasId(), false));
			AppDriver.launch();
			AppDriver.typePin("1234");
			assertTrue(AppDriver.top() instanceof RegisterMoodActivity);
			AppDriver.top().findViewById(R.id.btnSave).performClick();
			today.loadForDay(ctx);
			// Saving with no mood chosen leaves today's mood at 0.
			assertEquals("no mood chosen: none is stored", 0, today.mood);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void afterABootEveryReminderIsSetAgain() {
		Context ctx = RuntimeEnvironment.getApplication();
		// 0x7f sets all seven day bits, so mood repeats every day; med has only bit 0, and never
		// has no day at all.
		AlarmData mood = new MoodAlarm(-1, "m", 0x7f, "8:0"), med = new MedicineAlarm("p"), never = new MedicineAlarm("n");
		med.setRepetitionInt(0x01);
		never.setRepetitionInt(0);
		for (AlarmData ad : new AlarmData[] { mood, med, never })
			ad.save(ctx);
		// Saving alone schedules nothing, which leaves the AlarmManager empty, as after a reboot.
		assertTrue("no alarm survives the reboot", alarms().isEmpty());
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot receiver only starts ResetAlarmsService, so the service is then built and run
		// by hand with that intent.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ResetAlarmsService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ResetAlarmsService.class, service).create().startCommand(0, 1);
		// The reminder with no days gets no alarm, and each of the other two is due at the time
		// calculateFirstAlarmTime gives for it.
		assertEquals("every reminder but the never one", 2, alarms().size());
		assertEquals(mood.calculateFirstAlarmTime().getTimeInMillis() / 1000, next(mood));
		assertEquals(med.calculateFirstAlarmTime().getTimeInMillis() / 1000, next(med));
	}
}
