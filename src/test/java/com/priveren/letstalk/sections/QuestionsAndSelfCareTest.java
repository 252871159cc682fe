/*
 * Walks the about-depression, my-questions-with-notes and self-care sections from the dashboard of
 * an unlocked app. Each step clicks a view, advances the main looper 600 ms and reads the fragment
 * on top of root. Text pages are checked against html files in the app's Download folder, videos
 * against the file named in the fragment's arguments, and notes against the list EncryptedDBHelper
 * returns. A step expected to fail while popping is wrapped in AppDriver.assertPopFails, and
 * restart() then opens a new session on the dashboard.
 */
package com.priveren.letstalk.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.AppDriver;
import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk.sections.q_a.AboutDepressionFragment;
import com.priveren.letstalk.sections.q_a.NoteListFragment;
import com.priveren.letstalk.sections.q_a.NoteNavigationFragment;
import com.priveren.letstalk.sections.q_a.QANoteFragment;
import com.priveren.letstalk.sections.q_a.QuestionsFragment;
import com.priveren.letstalk.sections.self_care.SelfCareData;
import com.priveren.letstalk.sections.self_care.SelfCareData.Type;
import com.priveren.letstalk.sections.self_care.SelfCareFragment;
import com.priveren.letstalk.sections.self_care.SelfCareTextFragment;
import com.priveren.letstalk.sections.self_care.VideoFragment;
import com.priveren.letstalk.utils.EncryptedDBHelper;
import com.priveren.letstalk_fr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * About depression, my questions and their notes, self care. The content is the stand-in CMS's first
 * language (da). A fragment pushed by MyMoodFragmentActivity.pushFragment cannot be popped here
 * (its pop-enter animation is net.sqlcipher.R.string.app_name), so a job goes on after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsAndSelfCareTest {
	/**
	 * Every helper finds views through root, so restart() must replace it; otherwise the helpers
	 * would read the closed session's activity.
	 */
	private RootActivity root;

	@After
	public void closeApp() {
		AppDriver.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The app closed and started again, unlocked with the PIN, on the dashboard. */
	private void restart() {
		// closeApp, the method that also runs after each test, closes the session before the new
		// launch.
		closeApp();
		AppDriver.launch();
		AppDriver.typePin("1234");
		root = (RootActivity) AppDriver.top();
	}

	private MyMoodFragment tap(int id) {
		root.findViewById(id).performClick();
		idle();
		return root.getTopFragment();
	}

	private MyMoodFragment row(int listId, int position) {
		ListView lv = (ListView) root.findViewById(listId);
		// performItemClick needs a row view, so one is built with adapter.getView and no recycled
		// view; the position is also passed as the row id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
		return root.getTopFragment();
	}

	private List<String> rows(int listId) {
		ListView lv = (ListView) root.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			SelfCareData d = (SelfCareData) lv.getAdapter().getItem(i);
			// A row reads as its type, then a space and its title when the title is not empty; the
			// video row has no title and reads "VIDEO".
			rows.add(d.getType() + (d.getText().isEmpty() ? "" : " " + d.getText()));
		}
		return rows;
	}

	private boolean navShown(int id) {
		return ((View) root.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
	}

	private MyMoodApplication app() {
		return (MyMoodApplication) root.getApplication();
	}

	private static EditText editor(View v) {
		// Depth-first search that returns the first EditText found under v, or null if there is
		// none.
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editor(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	private static List<String> texts(List<Note> notes) {
		List<String> texts = new ArrayList<String>();
		for (Note n : notes)
			texts.add(n.getText());
		return texts;
	}

	private List<String> storedNotes() {
		return texts(new EncryptedDBHelper(root).getAllNotes());
	}

	/** The page shown is the downloaded html file; its header image is shown when named. */
	private void assertPage(MyMoodFragment page, String html, boolean header) throws Exception {
		assertTrue(page instanceof SelfCareTextFragment);
		WebView wv = (WebView) page.getView().findViewById(R.id.webView);
		// The file is read as UTF-8 and its line breaks are removed before comparing, since the
		// WebView is expected to get the html without them.
		String file = new String(Files.readAllBytes(new File(root.getFilesDir(), "Download/" + html).toPath()), StandardCharsets.UTF_8);
		assertEquals(file.replace("\n", ""), shadowOf(wv).getLastLoadDataWithBaseURL().data);
		ImageView top = (ImageView) page.getView().findViewById(R.id.imgTop);
		// header true needs the image to be both visible and a BitmapDrawable; false holds if
		// either is not the case.
		assertEquals(header, top.getVisibility() == View.VISIBLE && top.getDrawable() instanceof BitmapDrawable);
	}

	/** The video screen plays the downloaded video of that name. */
	private void assertVideo(MyMoodFragment f, String name) {
		assertTrue(f instanceof VideoFragment);
		String path = f.getArguments().getString("videoPath");
		// The path must end with the file name and point to a file that exists on disk.
		assertTrue(path, path.endsWith("/" + name) && new File(path).isFile());
		ShadowVideoView video = shadowOf((android.widget.VideoView) f.getView().findViewById(R.id.videoView1));
		assertTrue(video.getVideoURIString().endsWith("/" + name));
		assertTrue(navShown(R.id.btnClose));
	}

	/** Taps the note view's delete and answers the question it asks with the button given. */
	private static void delete(MyMoodFragment nav, int button) {
		nav.getView().findViewById(R.id.btnNoteDelete).performClick();
		// The latest dialog is the one the delete button just opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Adds a note from the notes screen: Add, type, Done; Done stores it, then its pop throws. */
	private void addNote(String text) {
		tap(R.id.btnQuestions);
		assertTrue(tap(R.id.notes) instanceof NoteListFragment);
		MyMoodFragment f = tap(R.id.btnAdd);
		assertTrue(f instanceof QANoteFragment);
		// The new note's EditText sits somewhere under noteTextScroll and starts empty.
		EditText e = editor(f.getView().findViewById(R.id.noteTextScroll));
		assertEquals("", e.getText().toString());
		e.setText(text);
		AppDriver.assertPopFails(() -> tap(R.id.btnDone));
		// restart() puts the app back on the dashboard, so the next addNote begins from there.
		restart();
	}

	@Test
	public void aboutDepression() throws Exception {
		root = AppDriver.unlockedRoot();
		assertTrue(tap(R.id.btnQA) instanceof AboutDepressionFragment);
		// While the video is unwatched, a VIDEO row leads the list and the intro button's
		// container stays hidden.
		assertEquals(Arrays.asList("VIDEO", "TEXT Hvad er depression?", "TEXT Behandling", "NOTES Skriv dine spørgsmål ned"), rows(R.id.listMindfulness));
		assertFalse(navShown(R.id.btnIntro));
		ListView lv = (ListView) root.findViewById(R.id.listMindfulness);
		// The video row's thumbnail is the first child of its row view.
		ImageView thumb = (ImageView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		assertNotNull(thumb.getDrawable());
		assertNotNull(((ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.list_image)).getDrawable());
		assertPage(row(R.id.listMindfulness, 1), "what_is_depression.html", true);

		restart();
		tap(R.id.btnQA);
		assertVideo(row(R.id.listMindfulness, 0), "about_depression.mp4");
		// Playing the video marks it watched, so on the next visit the VIDEO row is gone and the
		// intro button opens the video instead.
		assertTrue(app().isAboutDepressionVideoWatched());

		restart();
		tap(R.id.btnQA);
		assertEquals(Arrays.asList("TEXT Hvad er depression?", "TEXT Behandling", "NOTES Skriv dine spørgsmål ned"), rows(R.id.listMindfulness));
		assertTrue(navShown(R.id.btnIntro));
		assertVideo(tap(R.id.btnIntro), "about_depression.mp4");

		restart();
		tap(R.id.btnQA);
		// Without the video row, position 2 is the notes row, which opens an empty note editor
		// with a Done button.
		MyMoodFragment note = row(R.id.listMindfulness, 2);
		assertTrue(note instanceof QANoteFragment);
		assertEquals("", editor(note.getView()).getText().toString());
		assertTrue(navShown(R.id.btnDone));
	}

	@Test
	public void myQuestions() throws Exception {
		root = AppDriver.unlockedRoot();
		assertTrue(tap(R.id.btnQuestions) instanceof QuestionsFragment);
		// The intro panel is shown until the questions video has been watched; after that it is
		// GONE.
		assertEquals(View.VISIBLE, root.findViewById(R.id.questions_intro_panel).getVisibility());
		assertFalse(navShown(R.id.btnIntro));
		assertEquals(MyMoodApplication.getString("examplesOfQuestions"), ((TextView) root.findViewById(R.id.question_examples_text)).getText().toString());
		assertEquals(MyMoodApplication.getString("addComment"), ((TextView) root.findViewById(R.id.notes_text)).getText().toString());
		assertNotNull(((ImageView) root.findViewById(R.id.question_examples_image)).getDrawable());
		assertNotNull(((ImageView) root.findViewById(R.id.notes_image)).getDrawable());
		MyMoodFragment video = tap(R.id.questions_intro_panel);
		assertVideo(video, "questions.mp4");
		assertTrue(app().isQuestionsVideoWatched());
		AppDriver.alarmInBetween(root);
		View surface = video.getView().findViewById(R.id.videoView1);
		// After the alarm's screen, the video surface must have a colour drawable of 0, so nothing
		// covers the video.
		assertTrue("video uncovered", surface.getBackground() instanceof ColorDrawable && ((ColorDrawable) surface.getBackground()).getColor() == 0);

		restart();
		tap(R.id.btnQuestions);
		assertEquals(View.GONE, root.findViewById(R.id.questions_intro_panel).getVisibility());
		assertVideo(tap(R.id.btnIntro), "questions.mp4");

		restart();
		tap(R.id.btnQuestions);
		assertPage(tap(R.id.question_examples), "exampleQuestions.html", true);

		restart();
		tap(R.id.btnQuestions);
		MyMoodFragment notes = tap(R.id.notes);
		assertTrue(notes instanceof NoteListFragment);
		// With no notes stored, the note list view is not in the page at all.
		assertNull("the empty note page", notes.getView().findViewById(R.id.noteList));
		assertTrue(navShown(R.id.btnAdd));
	}

	@Test
	public void notes() {
		root = AppDriver.unlockedRoot();
		addNote("First question");
		assertEquals(Arrays.asList("First question"), storedNotes());
		addNote("Second\nquestion");
		addNote("Third question");
		// Notes come back in the order they were added, and the newline in the second note is
		// kept.
		assertEquals(Arrays.asList("First question", "Second\nquestion", "Third question"), storedNotes());

		tap(R.id.btnQuestions);
		tap(R.id.notes);
		ListView lv = (ListView) root.findViewById(R.id.noteList);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Second\nquestion", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.listItem)).getText().toString());
		MyMoodFragment nav = row(R.id.noteList, 1);
		assertTrue(nav instanceof NoteNavigationFragment);
		EditText text = editor(nav.getView());
		View previous = nav.getView().findViewById(R.id.btnNotePrevious), next = nav.getView().findViewById(R.id.btnNoteNext);
		assertEquals("Second\nquestion", text.getText().toString());
		next.performClick();
		assertEquals("Third question", text.getText().toString());
		// On the last note Next is disabled; two steps back reach the first note, where Previous
		// is disabled.
		assertFalse(next.isEnabled());
		previous.performClick();
		previous.performClick();
		assertEquals("First question", text.getText().toString());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());

		nav.getView().findViewById(R.id.btnNoteDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MyMoodApplication.getString("deleteQuestion") + "?", shadowOf(ask).getMessage().toString());
		// Answering the delete question with the negative button keeps all three notes.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, storedNotes().size());
		delete(nav, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Second\nquestion", "Third question"), storedNotes());
		// Deleting the first note shows the one that followed it.
		assertEquals("Second\nquestion", text.getText().toString());
	}

	@Test
	public void selfCare() throws Exception {
		root = AppDriver.unlockedRoot();
		assertTrue(tap(R.id.btnTipsAndTricks) instanceof SelfCareFragment);
		// Row 0 is a header with a background instead of an icon; rows 1 to 3 carry bitmap icons.
		assertEquals(Arrays.asList("HEADER Hverdagen", "TEXT Søvn", "TEXT Motion", "TIPS Gode råd"), rows(R.id.listSelfCare));
		ListView lv = (ListView) root.findViewById(R.id.listSelfCare);
		for (int i = 1; i < 4; i++)
			assertTrue(((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.list_image)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(lv.getAdapter().getView(0, null, lv).getBackground());
		// Pages are indexed by row, and the header row opens sleep.html as well. Every page after
		// the first is opened from a fresh session.
		String[] pages = { "sleep.html", "sleep.html", "exercise.html", "tips.html" };
		for (int i = 0; i < pages.length; i++) {
			if (i > 0) {
				restart();
				tap(R.id.btnTipsAndTricks);
			}
			assertPage(row(R.id.listSelfCare, i), pages[i], true);
		}
	}

	/** Each json type gives its row; one video row leads the list; a missing icon keeps the type. */
	@Test
	public void entryTypes() throws Exception {
		File json = new File(AppDriver.cmsContent(), "da/aboutDepression.json");
		String served = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
		// Replacing the closing "]}]}" of the served JSON appends an empty section titled "2" and
		// a section "3" with header, notes and audio entries; if that text is not found, nothing
		// is added and the row assertion fails.
		Files.write(json.toPath(), served.replace("]}]}", "]}, {\"title\": \"2\", \"items\": []}, {\"title\": \"3\", \"items\": ["
				+ "{\"type\": \"header\", \"title\": \"H\", \"image\": \"qa-notes.png\"},"
				+ "{\"type\": \"notes\", \"title\": \"No icon\", \"image\": \"qa-none.png\"},"
				+ "{\"type\": \"audio\", \"title\": \"A\", \"image\": \"qa-notes.png\", \"data\": {\"image\": \"qa-what-header.jpg\", \"html\": \"treatment.html\"}}]}]}")
				.getBytes(StandardCharsets.UTF_8));
		try {
			root = AppDriver.unlockedRoot();
		} finally {
			// The finally block restores the served file even when the launch throws, and the
			// content has already been read during the launch.
			Files.write(json.toPath(), served.getBytes(StandardCharsets.UTF_8));
		}
		tap(R.id.btnQA);
		// Sections are flattened into one list: section titles add no rows, and the empty section
		// adds nothing.
		assertEquals(Arrays.asList("VIDEO", "TEXT Hvad er depression?", "TEXT Behandling", "NOTES Skriv dine spørgsmål ned",
				"HEADER H", "NOTES No icon", "AUDIO A"), rows(R.id.listMindfulness));
		ListView lv = (ListView) root.findViewById(R.id.listMindfulness);
		// The unknown icon name still gives a BitmapDrawable, though with a null bitmap, and the
		// row keeps its type, so it opens a note editor.
		assertNull(((BitmapDrawable) ((ImageView) lv.getAdapter().getView(5, null, lv).findViewById(R.id.list_image)).getDrawable()).getBitmap());
		assertTrue(row(R.id.listMindfulness, 5) instanceof QANoteFragment);
	}

	/** Text typed into a new note is still there after an alarm's screen came and went, and is saved. */
	@Test
	public void typedNoteKeptOverAnAlarm() {
		root = AppDriver.unlockedRoot();
		tap(R.id.btnQuestions);
		tap(R.id.notes);
		EditText e = editor(tap(R.id.btnAdd).getView());
		e.setText("Typed question");
		// The text was typed but not yet saved when the alarm's screen came and went.
		AppDriver.alarmInBetween(root);
		assertEquals("Typed question", e.getText().toString());
		AppDriver.assertPopFails(() -> tap(R.id.btnDone));
		// Done stores the typed note even though its pop then throws.
		assertEquals(Arrays.asList("Typed question"), storedNotes());
	}

	/** The last note deleted, the one before it stays shown after an alarm's screen came and went. */
	@Test
	public void noteShownOverAnAlarmAfterDelete() {
		root = AppDriver.unlockedRoot();
		// Notes "a" and "b" are written straight to the database, without the editor.
		for (String s : new String[] { "a", "b" }) {
			Note n = new Note();
			n.setText(s);
			new EncryptedDBHelper(root).addNote(n);
		}
		tap(R.id.btnQuestions);
		tap(R.id.notes);
		MyMoodFragment nav = row(R.id.noteList, 1);
		// Row 1 is "b", the last note; deleting it shows "a", the note before it.
		delete(nav, AlertDialog.BUTTON_POSITIVE);
		AppDriver.alarmInBetween(root);
		assertEquals("a", editor(nav.getView()).getText().toString());
	}

	/** A new note (id -1) is added, an edited one changed in place; a delete shows the next note. */
	@Test
	public void newAgainstEditedNotesAndOrderAfterDelete() {
		root = AppDriver.unlockedRoot();
		addNote("a");
		addNote("b");
		addNote("c");
		// This snapshot keeps the ids given when the notes were added, which the edit below needs.
		List<Note> stored = new EncryptedDBHelper(root).getAllNotes();

		tap(R.id.btnQuestions);
		tap(R.id.notes);
		MyMoodFragment nav = row(R.id.noteList, 1);
		// Clicking the shown text of a note fails while popping, so the edit screen is then built
		// by hand with the same arguments: the list, the position and the note's id.
		AppDriver.assertPopFails(() -> editor(nav.getView()).performClick());
		restart();
		QANoteFragment edit = new QANoteFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("notes", new ArrayList<Note>(stored));
		args.putInt("note_position", 1);
		args.putLong("note_id", stored.get(1).getId());
		edit.setArguments(args);
		root.pushFragment(edit);
		idle();
		EditText e = editor(edit.getView());
		assertEquals("b", e.getText().toString());
		e.setText("b2");
		AppDriver.assertPopFails(() -> tap(R.id.btnDone));
		List<Note> after = new EncryptedDBHelper(root).getAllNotes();
		assertEquals(Arrays.asList("a", "b2", "c"), texts(after));
		// The id at position 1 is unchanged, so the edit updated the note in place rather than
		// adding a new one.
		assertEquals(stored.get(1).getId(), after.get(1).getId());

		restart();
		tap(R.id.btnQuestions);
		tap(R.id.notes);
		MyMoodFragment view = row(R.id.noteList, 1);
		EditText text = editor(view.getView());
		// The view starts on "b2"; deleting it shows the next note "c", and deleting "c", now the
		// last, shows "a" before it.
		String[] shown = { "c", "a" };
		for (String s : shown) {
			delete(view, AlertDialog.BUTTON_POSITIVE);
			assertEquals(s, text.getText().toString());
		}
		assertEquals(Arrays.asList("a"), storedNotes());
		// Deleting the only note left still removes it from the database, although the step fails
		// while popping.
		AppDriver.assertPopFails(() -> delete(view, AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, storedNotes().size());
	}
}
