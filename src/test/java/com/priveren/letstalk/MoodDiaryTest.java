/*
 * Tests the mood diary through the unlocked main screen: registering a mood and notes, stepping
 * between days, the history list, and the landscape chart with its info screen. Each test syncs
 * Android's clock to the real one and starts from AppDriver.unlockedRoot. It writes MoodData rows
 * straight to storage, clicks a tile on the root, and inspects the fragment on top of the root's
 * stack after AppDriver has followed any activity changes. Expected texts come from the downloaded
 * content through MyMoodApplication.getString, and tooltips are read from the latest showing
 * dialog. Checks after a step wrapped in AppDriver.assertPopFails only read stored rows and
 * preferences.
 */
package com.priveren.letstalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.controls.note_view.NoteViewControl;
import com.priveren.letstalk.sections.historik.GraphDataView;
import com.priveren.letstalk.sections.historik.GraphLinesView;
import com.priveren.letstalk.sections.historik.HistoryFragmentLandscape;
import com.priveren.letstalk.sections.historik.HistoryFragmentPortrait;
import com.priveren.letstalk.sections.historik.HistoryInfoFragment;
import com.priveren.letstalk.sections.mit_humor.EnterMoodNoteFragment;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.sections.mit_humor.MoodItem;
import com.priveren.letstalk.sections.mit_humor.PickMoodFragment;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodFragment;
import com.priveren.letstalk_fr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MoodDiaryTest {
	/**
	 * The unlocked RootActivity each test drives; it is set anew before every test.
	 */
	private RootActivity root;

	/**
	 * Advances the paused main looper by ms and runs every task due within that time; delayed work
	 * such as the picker's self-pop is reached this way.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The current moment moved back by daysAgo calendar days, keeping the time of day; day(0) is
	 * now.
	 */
	private static Calendar day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		return c;
	}

	/**
	 * Id -1 is the one a day without a stored row carries (see dateArrowsStepOneCalendarDay). save
	 * must report success, so a failed write stops the test at the seeding step.
	 */
	private static MoodData seed(int daysAgo, int mood, String pos, String neg, boolean med) {
		MoodData d = new MoodData(-1, mood, day(daysAgo).getTimeInMillis(), pos, neg, med);
		assertTrue(d.save(app()));
		return d;
	}

	/**
	 * Fills in day, month (Calendar's 0-based month plus one) and year. With "%02d/%02d/%d", 5
	 * March 2024 gives 05/03/2024. Locale.US keeps the digits ASCII.
	 */
	private static String date(String format, Calendar c) {
		return String.format(Locale.US, format, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	private static String s(String key) {
		return MyMoodApplication.getString(key);
	}

	/** The text of a mood, 1 to 7, from the downloaded content. */
	private static String mood(int mood) {
		// Moods run 1 to 7 while content keys run mood_state_0 to mood_state_6, so mood 1 reads
		// mood_state_0.
		return s("mood_state_" + (mood - 1));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Null when no dialog was shown or the latest one is dismissed, so a test can check that a
	 * tooltip is gone.
	 */
	private static String tooltip() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.txtTipText) : null;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	@Before
	public void unlock() {
		// The framework's wall clock (DateUtils.isToday) starts at 1970 under Robolectric; the
		// app's Calendar reads the real one.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		root = AppDriver.unlockedRoot();
	}

	@After
	public void close() {
		AppDriver.close();
	}

	/**
	 * Clicks a tile on the root, lets AppDriver act on what that started, and returns the view of
	 * the fragment now on top.
	 */
	private View open(int tile) {
		root.findViewById(tile).performClick();
		AppDriver.follow();
		return root.getTopFragment().getView();
	}

	/**
	 * Fails unless the top fragment's class is exactly expected; a subclass would not pass.
	 */
	private View top(Class<?> expected) {
		AppDriver.follow();
		assertEquals(expected, root.getTopFragment().getClass());
		return root.getTopFragment().getView();
	}

	/**
	 * Reports an orientation change to the root the way the display callback would; the history
	 * section swaps between its portrait list and landscape chart on this.
	 */
	private void turn(boolean landscape) {
		root.onDisplayOrientationChange(landscape, false);
		AppDriver.follow();
	}

	@Test
	public void registerAMood() {
		View v = open(R.id.btnRegisterYourMood);
		assertTrue(root.getTopFragment() instanceof RegisterMoodFragment);
		View left = v.findViewById(R.id.btnDatePickerAroowLeft), right = v.findViewById(R.id.btnDatePickerAroowRight);
		// The date line starts with D.; today has no later day, so the right arrow is disabled and
		// its greyed image is shown.
		assertEquals(date("D.%02d/%02d/%d", day(0)), text(v, R.id.textDate));
		assertFalse(right.isEnabled());
		assertEquals(View.VISIBLE, v.findViewById(R.id.imgDisabledArrowRight).getVisibility());
		// Two steps back and two forward: the right arrow is enabled only while the date is before
		// today.
		left.performClick();
		left.performClick();
		assertEquals(date("D.%02d/%02d/%d", day(2)), text(v, R.id.textDate));
		assertTrue(right.isEnabled());
		assertEquals(View.GONE, v.findViewById(R.id.imgDisabledArrowRight).getVisibility());
		right.performClick();
		right.performClick();
		assertEquals(date("D.%02d/%02d/%d", day(0)), text(v, R.id.textDate));
		assertFalse(right.isEnabled());

		// Saving with no mood chosen only shows the register tooltip; nothing is stored and the
		// screen stays.
		v.findViewById(R.id.btnSave).performClick();
		assertEquals(s("tooltipRegisterMod"), tooltip());
		assertTrue(MoodData.getAllMoodData(app()).isEmpty());
		assertTrue(root.getTopFragment() instanceof RegisterMoodFragment);

		// Runs 700 ms of queued main-thread work before the mood button is read and clicked.
		idle(700);
		assertEquals(s("chooseMood"), text(v, R.id.btnPickMood));
		v.findViewById(R.id.btnPickMood).performClick();
		ListView list = (ListView) top(PickMoodFragment.class).findViewById(R.id.listMoods);
		// The picker lists all seven moods in order, mood 1 first, with the content's texts.
		assertEquals(7, list.getCount());
		for (int i = 0; i < 7; i++)
			assertEquals(mood(i + 1), ((MoodItem) list.getItemAtPosition(i)).getText());
		// Position 2 is mood 3.
		list.performItemClick(null, 2, 2);
		assertTrue(((MoodItem) list.getItemAtPosition(2)).isSelected());
		// The picker pops itself 800 ms later; the register screen comes back with the pop-enter
		// animation net.sqlcipher.R.string.app_name, which is no animation: the step fails here.
		AppDriver.assertPopFails(() -> idle(800));
		// The failed pop leaves the day unsaved.
		assertTrue(MoodData.getAllMoodData(app()).isEmpty());
	}

	@Test
	public void registerAMoodNote() {
		// Today already holds mood 4 and a positive note, so the register screen opens on them.
		seed(0, 4, "A walk", "", false);
		View v = open(R.id.btnRegisterYourMood);
		assertEquals(mood(4), text(v, R.id.btnPickMood));
		idle(700);
		v.findViewById(R.id.btnNote).performClick();
		View n = top(EnterMoodNoteFragment.class);
		// The first visit to the note screen shows its tooltip and records in the application that
		// it was shown.
		assertEquals(s("tooltip_note"), tooltip());
		assertTrue(MyMoodApplication.isMoodCommentTooltipShown(app()));
		// Lets work posted by the note screen run before its fields are read.
		idle(100);
		NoteViewControl pos = (NoteViewControl) n.findViewById(R.id.noteViewPos), neg = (NoteViewControl) n.findViewById(R.id.noteViewNeg);
		assertEquals(s("note"), text(n, R.id.textNote));
		assertEquals(s("posNote"), text(pos, R.id.textNote));
		assertEquals(s("negNote"), text(neg, R.id.textNote));
		assertEquals("A walk", pos.getText());
		// Today's notes are editable here, unlike the read-only ones in the history list and
		// chart.
		assertTrue(pos.findViewById(R.id.editNote).isEnabled());
		((TextView) neg.findViewById(R.id.editNote)).setText("Slept badly");
		assertEquals("Slept badly", neg.getText());
		// Save writes the notes into the day's MoodData, counts a comment and pops back to the
		// register screen, whose pop-enter animation is net.sqlcipher.R.string.app_name: it fails.
		AppDriver.assertPopFails(() -> root.findViewById(R.id.btnSave).performClick());
		// Default preferences count exactly one comment from that Save.
		assertEquals(1, prefs().getInt("numOfComments", 0));
	}

	@Test
	public void editADay() {
		// Yesterday is stored with mood 5, a negative note and the medicine flag.
		MoodData stored = seed(1, 5, "", "Tired", true);
		View v = open(R.id.btnRegisterYourMood);
		// Today has no row, so the button asks for a mood; one step left loads yesterday's mood 5,
		// and one step right clears it again.
		assertEquals(s("chooseMood"), text(v, R.id.btnPickMood));
		v.findViewById(R.id.btnDatePickerAroowLeft).performClick();
		assertEquals(mood(5), text(v, R.id.btnPickMood));
		v.findViewById(R.id.btnDatePickerAroowRight).performClick();
		assertEquals(s("chooseMood"), text(v, R.id.btnPickMood));
		v.findViewById(R.id.btnDatePickerAroowLeft).performClick();
		// Saving a day that already has a row leads to the history list and updates that row. One
		// row remains, with the same id, mood and note, and the saved-mood counter is 1.
		v.findViewById(R.id.btnSave).performClick();

		top(HistoryFragmentPortrait.class);
		List<MoodData> all = MoodData.getAllMoodData(app());
		assertEquals(1, all.size());
		assertEquals(stored._id, all.get(0)._id);
		assertEquals(5, all.get(0).mood);
		assertEquals("Tired", all.get(0).negNote);
		assertEquals(1, prefs().getInt("moodSavedNum", 0));
	}

	@Test
	public void historyList() {
		// Seeded out of order; mood 0 is a day stored without a mood.
		seed(3, 2, "Sunny", "Rain", false);
		seed(1, 6, "", "", true);
		seed(2, 0, "", "", true);
		View v = open(R.id.btnHistory);
		assertTrue(root.getTopFragment() instanceof HistoryFragmentPortrait);
		assertEquals(s("tooltipHistory"), tooltip());
		// Closing the tooltip dialog hides it and counts one chart tooltip as shown in
		// preferences.
		ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
		assertNull(tooltip());
		assertEquals(1, prefs().getInt("numChartTooltips", 0));

		ListView list = (ListView) v.findViewById(R.id.lvMoodList);
		// Rows run newest first: 1, 2 and 3 days ago. Mood 0 shows as an empty text, the pill
		// appears only on days with the medicine flag, and only the day with notes has a note
		// button.
		assertEquals(3, list.getChildCount());
		String[] moods = { "6", "", "2" };
		int[] pill = { View.VISIBLE, View.VISIBLE, View.INVISIBLE };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(s("date"), text(row, R.id.textDateHeader));
			assertEquals(date("%02d/%02d/%d", day(i + 1)), text(row, R.id.textDate));
			assertEquals(s("moodList"), text(row, R.id.textMoodHeader));
			assertEquals(moods[i], text(row, R.id.textMood));
			assertEquals(pill[i], row.findViewById(R.id.imgPill).getVisibility());
			assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.btnNote).getVisibility());
		}

		View row = list.getChildAt(2), notes = row.findViewById(R.id.notesLayout);
		assertEquals(View.GONE, notes.getVisibility());
		// The notes open read-only with a close button; closing them hides them and brings the
		// note button back.
		row.findViewById(R.id.btnNote).performClick();
		idle(10);
		assertEquals(View.VISIBLE, notes.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnClose).getVisibility());
		assertEquals("Sunny", ((NoteViewControl) notes.findViewById(R.id.noteViewPos)).getText());
		assertEquals("Rain", ((NoteViewControl) notes.findViewById(R.id.noteViewNeg)).getText());
		assertFalse(notes.findViewById(R.id.editNote).isEnabled());
		row.findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, notes.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnNote).getVisibility());

		// Clicking the row's left part opens the register screen on that day, three days ago, with
		// mood 2.
		row.findViewById(R.id.leftLayout).performClick();
		View r = top(RegisterMoodFragment.class);
		assertEquals(date("D.%02d/%02d/%d", day(3)), text(r, R.id.textDate));
		assertEquals(mood(2), text(r, R.id.btnPickMood));
	}

	/** The chart's dots (visible ones), in graphContainer coordinates, by their centres. */
	private static List<float[]> dots(GraphDataView g) {
		// Visible, non-clickable ImageButtons are the drawn mood dots. Each centre is moved by the
		// data view's position into container coordinates, the same ones the line check uses.
		List<float[]> dots = new ArrayList<float[]>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof ImageButton && !c.isClickable() && c.getVisibility() == View.VISIBLE)
				dots.add(new float[] { g.getLeft() + c.getLeft() + c.getWidth() / 2f, g.getTop() + c.getTop() + c.getHeight() / 2f });
		}
		return dots;
	}

	/**
	 * Draws the view onto a Canvas whose drawLine records the segment and draws nothing. The
	 * segments come back in the lines view's own coordinates.
	 */
	private static List<float[]> lines(GraphLinesView g) {
		final List<float[]> lines = new ArrayList<float[]>();
		g.draw(new Canvas() {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
				lines.add(new float[] { x1, y1, x2, y2 });
			}
		});
		return lines;
	}

	/**
	 * Matches children of exactly cls, not subclasses, that are visible and have the given
	 * clickability. ImageButton extends ImageView, so the two counts in chart never overlap.
	 */
	private static int count(ViewGroup g, Class<?> cls, boolean clickable) {
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getClass() == cls && g.getChildAt(i).isClickable() == clickable && g.getChildAt(i).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	/**
	 * Sends a down and, 50 ms later in event time, an up at (2, 2) near the view's top-left
	 * corner, then runs what they posted.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		idle(0);
	}

	@Test
	public void chart() {
		// 20 days ago lies outside the week, and the day with mood 0 two days ago gets no dot.
		seed(20, 3, "", "", false);
		seed(6, 2, "Calm", "", false);
		seed(4, 5, "", "", true);
		seed(2, 0, "", "", true);
		seed(1, 7, "", "", false);
		open(R.id.btnHistory);
		// Landscape swaps the list for the chart and fixes the activity's requested orientation to
		// landscape.
		turn(true);
		View v = top(HistoryFragmentLandscape.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, root.getRequestedOrientation());
		assertEquals(s("tooltipGraph"), tooltip());
		ViewGroup container = (ViewGroup) v.findViewById(R.id.graphContainer);
		GraphLinesView lines = (GraphLinesView) container.getChildAt(1);
		GraphDataView data = (GraphDataView) container.getChildAt(2);

		// Week: four days, the one without a mood has no dot; dots joined in order, mood 1 on top.
		List<float[]> dots = dots(data);
		// The week's dots are the days 6, 4 and 1 ago, with moods 2, 5 and 7. Screen y grows
		// downward, so each lower mood sits higher.
		assertEquals(3, dots.size());
		assertTrue(dots.get(0)[1] < dots.get(1)[1] && dots.get(1)[1] < dots.get(2)[1]);
		List<float[]> drawn = lines(lines);
		// Three dots give two segments. Once shifted into container coordinates, each segment must
		// start and end within one pixel of the dots it joins.
		assertEquals(2, drawn.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(dots.get(i)[0], drawn.get(i)[0] + lines.getLeft(), 1);
			assertEquals(dots.get(i)[1], drawn.get(i)[1] + lines.getTop(), 1);
			assertEquals(dots.get(i + 1)[0], drawn.get(i)[2] + lines.getLeft(), 1);
			assertEquals(dots.get(i + 1)[1], drawn.get(i)[3] + lines.getTop(), 1);
		}
		assertEquals(2, count(data, android.widget.ImageView.class, false));
		// The one clickable button belongs to the day with a note; clicking it later opens that
		// note.
		assertEquals(1, count(data, ImageButton.class, true));

		// A tap shows a range that includes the day 20 days ago, adding a fourth dot and a third
		// segment; the next tap shows three dots again.
		tap(data);
		assertEquals(4, dots(data).size());
		assertEquals(3, lines(lines).size());
		tap(data);
		assertEquals(3, dots(data).size());
		// The third tap's view is not checked: an alarm screen opens and closes on top, and the
		// dots are then compared with the week read first.
		tap(data);
		AppDriver.alarmInBetween(root);
		assertEquals("a resume goes back to the week", dots.get(2)[0], dots(data).get(2)[0], 1);

		turn(false);
		top(HistoryFragmentPortrait.class);
		assertNull("the list's tooltip shows once a session", tooltip());

		turn(true);
		data = (GraphDataView) ((ViewGroup) top(HistoryFragmentLandscape.class).findViewById(R.id.graphContainer)).getChildAt(2);
		// Clicks every visible clickable button of the rebuilt chart; the day with the note is the
		// only one, so its note opens read-only, without a note button.
		for (int i = 0; i < data.getChildCount(); i++)
			if (data.getChildAt(i).isClickable() && data.getChildAt(i) instanceof ImageButton && data.getChildAt(i).getVisibility() == View.VISIBLE)
				data.getChildAt(i).performClick();
		View n = top(EnterMoodNoteFragment.class);
		idle(100);
		NoteViewControl pos = (NoteViewControl) n.findViewById(R.id.noteViewPos);
		assertEquals("Calm", pos.getText());
		assertFalse(pos.findViewById(R.id.editNote).isEnabled());
		assertEquals(View.GONE, n.findViewById(R.id.btnNote).getVisibility());
	}

	@Test
	public void chartInfo() {
		// Works with no days stored; the info screen lists the seven mood texts, each followed by
		// a newline.
		open(R.id.btnHistory);
		turn(true);
		top(HistoryFragmentLandscape.class).findViewById(R.id.btnInfo).performClick();
		View v = top(HistoryInfoFragment.class);
		String scale = "";
		for (int i = 1; i <= 7; i++)
			scale += mood(i) + "\n";
		assertEquals(scale, text(v, R.id.textMoods));
		// Close pops back to the chart, whose pop-enter animation is net.sqlcipher.R.string.app_name.
		AppDriver.assertPopFails(() -> root.findViewById(R.id.btnClose).performClick());
	}

	/**
	 * Date, mood and row id in one string, so one assertion checks all three; a day with no stored
	 * row shows mood 0 and id -1.
	 */
	private static String dayOf(MoodData d) {
		return date("%02d/%02d/%d", d.calendar) + " " + d.mood + " " + d._id;
	}

	@Test
	public void dateArrowsStepOneCalendarDay() {
		// The arrows move by calendar day whatever the hour: 1 January at 23:30 steps back to the
		// stored 31 December at 09:00 and loads its mood, note and id.
		MoodData stored = new MoodData();
		stored.calendar.set(2023, Calendar.DECEMBER, 31, 9, 0);
		stored.mood = 3;
		stored.posNote = "Party";
		assertTrue(stored.save(app()));
		MoodData d = new MoodData();
		d.calendar.set(2024, Calendar.JANUARY, 1, 23, 30);
		d.decreaseDate(app());
		assertEquals("31/12/2023 3 " + stored._id, dayOf(d));
		assertEquals("Party", d.posNote);
		// Stepping forward onto a day with no row resets mood to 0, id to -1 and the note to
		// empty.
		d.increaseDate(app());
		assertEquals("01/01/2024 0 -1", dayOf(d));
		assertEquals("", d.posNote);
		// Crosses a leap-year month end: 28 February 2024 steps to the 29th, and two steps back
		// from 1 March land on the 28th.
		d.calendar.set(2024, Calendar.FEBRUARY, 28);
		d.increaseDate(app());
		assertEquals("29/02/2024 0 -1", dayOf(d));
		d.increaseDate(app());
		d.decreaseDate(app());
		d.decreaseDate(app());
		assertEquals("28/02/2024 0 -1", dayOf(d));
		// In 2023, which is not a leap year, 1 March steps back to 28 February.
		d.calendar.set(2023, Calendar.MARCH, 1);
		d.decreaseDate(app());
		assertEquals("28/02/2023 0 -1", dayOf(d));
	}

	@Test
	public void oneRowPerDayWithMoodsOneToSeven() {
		// Two entries on the same day, at 8:00 and 20:00. loadForDay finds the morning row, so
		// saving the evening updates that row and adds none.
		MoodData morning = new MoodData(), evening = new MoodData();
		morning.calendar.add(Calendar.DAY_OF_YEAR, -3);
		morning.calendar.set(Calendar.HOUR_OF_DAY, 8);
		morning.mood = 2;
		assertTrue(morning.save(app()));
		evening.calendar.add(Calendar.DAY_OF_YEAR, -3);
		evening.calendar.set(Calendar.HOUR_OF_DAY, 20);
		assertTrue(evening.loadForDay(app()));
		evening.mood = 6;
		assertTrue(evening.save(app()));
		List<MoodData> all = MoodData.getAllMoodData(app());
		assertEquals(1, all.size());
		assertEquals(morning._id + " 6", all.get(0)._id + " " + all.get(0).mood);

		// A day stored without a mood (as taking a medicine stores it) or with one out of range
		// shows the prompt, and Save keeps asking for a mood.
		seed(0, 0, "", "", true);
		seed(2, 8, "", "", false);
		View v = open(R.id.btnRegisterYourMood);
		// back takes 0 and then 2: today with mood 0, then two days back with mood 8. Each shows
		// the prompt, and Save only shows the tooltip.
		for (int back = 0; back < 3; back += 2) {
			for (int i = 0; i < back; i++)
				v.findViewById(R.id.btnDatePickerAroowLeft).performClick();
			assertEquals(s("chooseMood"), text(v, R.id.btnPickMood));
			v.findViewById(R.id.btnSave).performClick();
			assertEquals(s("tooltipRegisterMod"), tooltip());
			assertTrue(root.getTopFragment() instanceof RegisterMoodFragment);
		}
		// No save was counted, and the stored moods, newest first, are still 0, 8 and 6.
		assertEquals(0, prefs().getInt("moodSavedNum", 0));
		all = MoodData.getAllMoodData(app());
		assertEquals("0 8 6", all.get(0).mood + " " + all.get(1).mood + " " + all.get(2).mood);
	}
}
