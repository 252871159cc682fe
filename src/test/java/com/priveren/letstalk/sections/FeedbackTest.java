/*
 * Checks the feedback survey: when it opens over the dashboard at launch, what skipping or sending
 * records, and how its number pickers answer touches. startWith writes the three launch counters
 * into the default SharedPreferences, launches the app, unlocks it with PIN 1234 and returns the
 * top activity. AppDriver.close runs after each test. Sent answers are read back from
 * Robolectric's log under the tag "Webtrends", counting back from the latest entry. The last two
 * tests build FeedbackActivity directly rather than launching the app.
 */
package com.priveren.letstalk.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priveren.letstalk.AppDriver;
import com.priveren.letstalk.DashboardFragment;
import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.controls.feedback_picker.FeedbackPickerControl;
import com.priveren.letstalk.sections.feedback.FeedbackActivity;
import com.priveren.letstalk.sections.feedback.FeedbackFragment;
import com.priveren.letstalk.sections.feedback.FeedbackPostedFragment;
import com.priveren.letstalk_fr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The app started again with the counters as the app keeps them, then unlocked with the PIN. */
	private static Activity startWith(int starts, int moods, int comments) {
		// The app is closed before the counters are written, so the launch below reads only these
		// values.
		AppDriver.close();
		// commit() writes synchronously, so the counters are in place before launch reads them.
		prefs().edit().putInt("numOfStarts", starts).putInt("moodSavedNum", moods).putInt("numOfComments", comments).commit();
		// Clearing the entered PIN makes the launch ask for it, which typePin then answers.
		MyMoodApplication.setEnteredPin(null);
		AppDriver.launch();
		AppDriver.typePin("1234");
		return AppDriver.top();
	}

	@After
	public void closeTheApp() {
		AppDriver.close();
	}

	private static void assertDashboard() {
		RootActivity root = (RootActivity) AppDriver.top();
		assertEquals(View.VISIBLE, root.findViewById(R.id.rootLayout).getVisibility());
		assertTrue(root.getTopFragment() instanceof DashboardFragment);
	}

	/** A finger on the picker: a tap at x, or a quick swipe from x by dx. */
	private static void touch(FeedbackActivity a, int picker, int x, int dx) {
		View v = a.findViewById(picker).findViewById(R.id.scrollView);
		long t = SystemClock.uptimeMillis();
		// The arguments are downTime, eventTime, action, x, y and metaState; y stays at 10 and x
		// is in the scroll view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A swipe adds one move halfway along at 25 ms before the up at 50 ms; with dx 0 only a
		// down and an up are sent, which is a tap.
		if (dx != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}

	private static int hours(Activity a, int picker) {
		return ((FeedbackPickerControl) a.findViewById(picker)).getHours();
	}

	/** The analytics event logged n events before the last one. */
	private static String event(int n) {
		// With n 0 this is the last entry and with n 1 the one before it; fewer than n+1 entries
		// throws IndexOutOfBoundsException.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Webtrends");
		return logs.get(logs.size() - 1 - n).msg;
	}

	private static boolean shown(Activity a, int button) {
		// Visibility is read from the button's parent, since that container is what the screen
		// shows or hides.
		return ((View) a.findViewById(button).getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theSurveyOpensOverTheDashboardAfterTwentyStarts() {
		AppDriver.unlockedRoot();
		Activity top = startWith(19, 0, 0);
		// The counter was written as 19 and reads back as 20, so the launch counts itself before
		// deciding whether to open the survey.
		assertEquals(20, prefs().getInt("numOfStarts", 0));
		assertTrue(top instanceof FeedbackActivity);
		assertTrue(((FeedbackActivity) top).getTopFragment() instanceof FeedbackFragment);
		top.onBackPressed();
		AppDriver.follow();
		assertDashboard();
	}

	@Test
	public void theSurveyIsSkippedOrAnsweredAndSent() {
		AppDriver.unlockedRoot();
		FeedbackActivity feedback = (FeedbackActivity) startWith(19, 0, 0);
		assertTrue(shown(feedback, R.id.btnSkip));
		feedback.findViewById(R.id.btnSkip).performClick();
		AppDriver.follow();
		// Skipping in the first round records only the first-round flag.
		assertTrue(prefs().contains("firstFeedbackGiven"));
		assertFalse(prefs().contains("secondFeedbackGiven"));
		assertDashboard();

		// With firstFeedbackGiven now set, 69 starts plus this launch reaches the second round.
		feedback = (FeedbackActivity) startWith(69, 0, 0);
		// After 250 ms the form's delayed set-up has run and set every picker to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		for (int id : new int[] { R.id.textQuestion1, R.id.textQuestion2, R.id.textQuestion3 })
			assertFalse(((TextView) feedback.findViewById(id)).getText().toString().matches("|question\\d"));
		assertEquals(3, hours(feedback, R.id.feedbackPickerControl2));
		int[] at = new int[2];
		View picker = feedback.findViewById(R.id.feedbackPickerControl1);
		picker.getLocationOnScreen(at);
		// item is 43 dp in pixels, the step between two labels; at density 1 it is 43 px.
		int middle = at[0] + picker.getWidth() / 2, item = (int) (43 * feedback.getResources().getDisplayMetrics().density);
		// The finger starts two labels right of the middle and swipes 200 px left; picker 1 moves
		// from 3 to 5.
		touch(feedback, R.id.feedbackPickerControl1, middle + 2 * item, -200);
		assertEquals(5, hours(feedback, R.id.feedbackPickerControl1));
		// A tap one label left of the middle moves picker 3 from 3 to 2.
		touch(feedback, R.id.feedbackPickerControl3, middle - item, 0);
		assertEquals(2, hours(feedback, R.id.feedbackPickerControl3));

		feedback.findViewById(R.id.btnSubmit).performClick();
		// The close button's container is already visible right after the click, before the looper
		// runs.
		assertTrue("shown as its fade-in starts", shown(feedback, R.id.btnClose));
		AppDriver.follow();
		// The send click is logged just before the "Feedback sent" view, so it is event(1).
		String sent = event(1);
		assertTrue(sent, sent.startsWith("event click /MyMood/button/click (My Mood send feedback Button Click) {"));
		// The answers 5;3;2 follow the pickers in order: picker 1 swiped to 5, picker 2 left at 3,
		// picker 3 tapped to 2.
		assertTrue(sent, sent.contains("WT.z_surveyid=2013_Android_round2") && sent.contains("WT.z_surveyq=1;2;3")
				&& sent.contains("WT.z_surveya=5;3;2"));
		assertEquals("event view /Let's talk/Feedback/Feedback sent (Feedback sent view) {}", event(0));
		assertTrue(prefs().contains("secondFeedbackGiven"));
		assertTrue(feedback.getTopFragment() instanceof FeedbackPostedFragment);
		assertEquals(MyMoodApplication.getString("feedbackSubmitted"), ((TextView) feedback.findViewById(R.id.textThankYou)).getText().toString());
		assertTrue(shown(feedback, R.id.btnClose));
		feedback.findViewById(R.id.btnClose).performClick();
		AppDriver.follow();
		assertDashboard();
	}

	@Test
	public void thresholdsOfTheTwoRounds() {
		AppDriver.unlockedRoot();
		// Each row is starts, moods, comments and whether the survey should open. 18, 13 and 4
		// stay below every threshold, while each later row sets one counter alone and opens it: 19
		// starts (20 with this launch), 14 moods or 5 comments.
		int[][] firstRound = { { 18, 13, 4, 0 }, { 19, 0, 0, 1 }, { 0, 14, 0, 1 }, { 0, 0, 5, 1 } };
		int[][] secondRound = { { 68, 49, 9, 0 }, { 69, 0, 0, 1 }, { 0, 50, 0, 1 } };
		for (int[] c : firstRound)
			assertEquals(c[0] + "," + c[1] + "," + c[2], c[3] == 1, startWith(c[0], c[1], c[2]) instanceof FeedbackActivity);
		// Marking the first round done makes the second-round thresholds apply: 69 starts or 50
		// moods, with 68, 49 and 9 too few.
		prefs().edit().putBoolean("firstFeedbackGiven", true).commit();
		for (int[] c : secondRound)
			assertEquals(c[0] + "," + c[1] + "," + c[2], c[3] == 1, startWith(c[0], c[1], c[2]) instanceof FeedbackActivity);
		prefs().edit().putBoolean("secondFeedbackGiven", true).commit();
		// Once both rounds are done, no counter value opens the survey.
		assertFalse(startWith(99, 99, 99) instanceof FeedbackActivity);
	}

	@Test
	public void anUnansweredQuestionIsSentEmpty() {
		// Submitted before the form is shown and its pickers are set to 3 (200 ms after it is made)
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).create().start().postCreate(null).resume().get();
		// A swipe on picker 2 sets it to 5 while pickers 1 and 3 have no value yet, so their
		// answers go out as empty fields around the 5.
		touch(feedback, R.id.feedbackPickerControl2, 250, -200);
		feedback.findViewById(R.id.btnSubmit).performClick();
		String sent = event(1);
		// With no round flag stored, this is sent as round one.
		assertTrue(sent, sent.contains("WT.z_surveya=;5;") && sent.contains("WT.z_surveyid=2013_Android_round1"));
		assertTrue(prefs().contains("firstFeedbackGiven"));
		// the set-up, due 200 ms after the form was made, finds it gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// The form has been replaced by the sent page.
		assertTrue(feedback.getTopFragment() instanceof FeedbackPostedFragment);
	}

	@Test
	@Config(qualifiers = "w600dp")
	public void aTapPicksTheTappedNumberOnAWideScreen() {
		// setup() shows the activity, and the 250 ms idle lets the delayed set-up put every picker
		// on 3.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// the label right of the chosen 3, in the picker's own coordinates
		int x = feedback.findViewById(R.id.feedbackPickerControl1).getWidth() / 2 + (int) (43 * feedback.getResources().getDisplayMetrics().density);
		touch(feedback, R.id.feedbackPickerControl1, x, 0);
		// A tap one label right of the middle moves the picker from 3 to 4.
		assertEquals(4, hours(feedback, R.id.feedbackPickerControl1));
	}
}
