package com.priveren.letstalk.sections.reminders;

import static com.priveren.letstalk.MyMoodApplication.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.alarms.MoodAlarm;
import com.priveren.letstalk.controls.wheel_hour_picker.WheelView;
import com.priveren.letstalk_fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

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
		float y = w.getHeight() / 2f + rows * w.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, w.getWidth() / 2f, y, 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** A step that pops a fragment pushed by pushFragment: the pop throws (hidden resource name as popEnter animation). */
	static void popFails(RootActivity r, int navButton) {
		try {
			r.findViewById(navButton).performClick();
			fail("the pop went through");
		} catch (IllegalStateException e) {
			assertTrue(e.getCause().getCause() instanceof Resources.NotFoundException);
		}
	}

	/** The app's root opened again as its alarm screens open it ("noPassword"), on the mood or medicine list. */
	static RootActivity reopen(int entry) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("noPassword", true);
		RootActivity r = Robolectric.buildActivity(RootActivity.class, i).setup().get();
		click(r, R.id.btnPamindelse);
		row(r, R.id.listReminders, entry);
		return r;
	}

	/** Long press on a row and the context menu's first item, Delete. */
	static void delete(RootActivity r, int listId, int pos) {
		ListView lv = (ListView) v(r, listId);
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(pos)));
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(getString("delete"), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		idle();
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		Context ctx = RuntimeEnvironment.getApplication();
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	@Test
	public void moodReminder() {
		RootActivity root = AppDriver.unlockedRoot();
		click(root, R.id.btnPamindelse);
		assertTrue(root.getTopFragment() instanceof RemindersFragment);
		ListView menu = (ListView) v(root, R.id.listReminders);
		assertEquals(2, menu.getCount());
		assertEquals(getString("moodListReminder"), rowText(menu, 0, R.id.listItem));
		assertEquals(getString("medicineListReminder"), rowText(menu, 1, R.id.listItem));
		row(root, R.id.listReminders, 0);
		assertTrue(root.getTopFragment() instanceof ReminderListFragment);
		assertEquals(View.VISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertEquals(View.INVISIBLE, v(root, R.id.listReminders).getVisibility());
		assertEquals(getString("set_new_reminder"), text(root, R.id.textSetNewReminder));

		click(root, R.id.btnAdd);
		assertTrue(root.getTopFragment() instanceof NewAlarmFragment);
		assertEquals(View.VISIBLE, v(root, R.id.imgReminderBackgroundIcon).getVisibility());
		assertEquals(getString("everyDay"), text(root, R.id.textRepetition));
		assertEquals(getString("humorReminder").substring(0, 17) + "...", text(root, R.id.textDescription));
		WheelView hours = (WheelView) v(root, R.id.hour), mins = (WheelView) v(root, R.id.mins);
		hours.setCurrentItem(7);
		mins.setCurrentItem(58);
		tap(hours, 2);
		tap(mins, 2);
		assertEquals("a tap moves the wheel; minutes wrap", "9:0", hours.getCurrentItem() + ":" + mins.getCurrentItem());
		popFails(root, R.id.btnSave);
		List<AlarmData> stored = MoodAlarm.getAllMoodalarms(root);
		assertEquals(1, stored.size());
		assertEquals("9:0", stored.get(0).getTime());
		assertEquals(getString("humorReminder"), stored.get(0).getText());
		assertEquals("every day: a repeating alarm", AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());

		root = reopen(0);
		ListView list = (ListView) v(root, R.id.listReminders);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertEquals("09:00", rowText(list, 0, R.id.textTime));
		assertEquals(getString("everyDay"), rowText(list, 0, R.id.textRepetition));
		assertFalse("only one mood reminder", shown(root, R.id.btnAdd));

		row(root, R.id.listReminders, 0);
		hours = (WheelView) v(root, R.id.hour);
		assertEquals(9, hours.getCurrentItem());
		tap(hours, 2);
		popFails(root, R.id.btnSave);
		stored = MoodAlarm.getAllMoodalarms(root);
		assertEquals("edited in place", 1, stored.size());
		assertEquals("11:0", stored.get(0).getTime());
		assertEquals(1, alarms().size());

		root = reopen(0);
		row(root, R.id.listReminders, 0);
		click(root, R.id.tableRowRepeat);
		ListView days = (ListView) v(root, R.id.listReminderRepetition);
		assertEquals(7, days.getCount());
		assertEquals(getString("repetition_0"), rowText(days, 0, R.id.textRepetition));
		row(root, R.id.listReminderRepetition, 6);
		assertFalse(((CheckBox) days.getChildAt(6).findViewById(R.id.checkRepetition)).isChecked());
		assertTrue(((CheckBox) days.getChildAt(5).findViewById(R.id.checkRepetition)).isChecked());
		popFails(root, R.id.btnBack);

		root = reopen(0);
		row(root, R.id.listReminders, 0);
		click(root, R.id.tableRowDescription);
		EditText description = (EditText) v(root, R.id.textReminderDescription);
		assertEquals(getString("humorReminder"), description.getText().toString());
		assertEquals(View.VISIBLE, v(root, R.id.btnClear).getVisibility());
		v(root, R.id.btnClear).performClick();
		assertEquals("", description.getText().toString());
		assertEquals(View.GONE, v(root, R.id.btnClear).getVisibility());
		description.setText("Walk");
		assertEquals(View.VISIBLE, v(root, R.id.btnClear).getVisibility());
		popFails(root, R.id.btnBack);

		root = reopen(0);
		delete(root, R.id.listReminders, 0);
		assertTrue(MoodAlarm.getAllMoodalarms(root).isEmpty());
		assertTrue("its alarm cancelled", alarms().isEmpty());
		assertEquals(View.VISIBLE, v(root, R.id.emptyListLayout).getVisibility());
		assertTrue(shown(root, R.id.btnAdd));
	}
}
