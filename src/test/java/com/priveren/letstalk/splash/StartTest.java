/*
 * Walks the app's start-up from launch through language choice, content download, disclaimer and
 * PIN, against the CMS that AppDriver's helpers reach. Content age is faked by moving
 * lastUpdateTime back in the default preferences. withCmsFile swaps a CMS file for one run and
 * puts it back even if that run throws. After each test the app is closed and the CMS made
 * reachable again, so a test that cuts it off leaves no trace.
 */
package com.priveren.letstalk.splash;

import static com.priveren.letstalk.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.priveren.letstalk.DashboardFragment;
import com.priveren.letstalk.InfoFragment;
import com.priveren.letstalk.sections.historik.HistoryFragmentPortrait;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodFragment;
import com.priveren.letstalk.sections.q_a.AboutDepressionFragment;
import com.priveren.letstalk.sections.q_a.QuestionsFragment;
import com.priveren.letstalk.sections.reminders.RemindersFragment;
import com.priveren.letstalk.sections.self_care.SelfCareFragment;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.password.EnterPasswordActivity;
import com.priveren.letstalk.password.SetPasswordActivity;
import com.priveren.letstalk_fr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's start: first run, later starts, updates, expired content and a retired app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * One hour in milliseconds, the unit in which lastUpdateTime is stored.
	 */
	private static final long HOUR = 3600000L;

	@After
	public void tearDown() {
		close();
		cmsReachable(true);
	}

	private static void ageContent(long hours) {
		// commit writes synchronously, so the next launch already reads the new age.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("lastUpdateTime", System.currentTimeMillis() - hours * HOUR).commit();
	}

	/** Changes a file of every language on the CMS for the length of run, then puts it back. */
	private static void withCmsFile(String name, String text, Runnable run) throws Exception {
		// The en and da folders get the same text, so the change holds whichever language was
		// chosen.
		File[] files = { new File(cmsContent(), "en/" + name), new File(cmsContent(), "da/" + name) };
		// A null entry marks a file that did not exist, and the finally block deletes that file
		// instead of rewriting it.
		byte[][] old = { files[0].exists() ? Files.readAllBytes(files[0].toPath()) : null, files[1].exists() ? Files.readAllBytes(files[1].toPath()) : null };
		try {
			for (File f : files)
				Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			run.run();
		} finally {
			for (int i = 0; i < 2; i++)
				if (old[i] == null)
					files[i].delete();
				else
					Files.write(files[i].toPath(), old[i]);
		}
	}

	/** A start that finds an update: OK downloads it, and the disclaimer shows again. */
	private static void updateOnStart() {
		launch();
		idleUntil(() -> top() instanceof UpdateActivity);
		top().findViewById(R.id.btnOK).performClick();
		idleUntil(() -> top() instanceof DisclaimerActivity);
	}

	private static String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunDownloadsTheChosenLanguageAndShowsTheDisclaimer() {
		launch();
		assertTrue(top() instanceof LanguagesActivity);
		// The list fills once the languages arrive, two of them here; row 0 is then chosen and
		// confirmed.
		idleUntil(() -> ((android.widget.ListView) top().findViewById(R.id.listLanguages)).getCount() == 2);
		((android.widget.ListView) top().findViewById(R.id.listLanguages)).performItemClick(null, 0, 0);
		top().findViewById(R.id.btnOk).performClick();
		idleUntil(() -> top() instanceof DisclaimerActivity);
		// A progress dialog was shown during the download.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		// The expected disclaimer texts are Danish, the language in the chosen first row.
		assertEquals("Før du starter", text(R.id.textDisclaimerTitle));
		assertTrue(text(R.id.textDisclaimerText).startsWith("Denne app erstatter ikke din læge."));

		// Disagree leads to the declined screen, and closing that returns to the disclaimer, so
		// only Accept moves on.
		top().findViewById(R.id.btnDisagree).performClick();
		follow();
		assertTrue(top() instanceof DisclaimerDeclinedActivity);
		top().findViewById(R.id.btnClose).performClick();
		follow();
		assertTrue(top() instanceof DisclaimerActivity);

		top().findViewById(R.id.btnAccept).performClick();
		follow();
		assertTrue(top() instanceof SetPasswordActivity);
		// The new PIN is typed twice, once to set it and once to confirm it.
		typePin("1234");
		typePin("1234");
		RootActivity root = (RootActivity) top();
		assertTrue(root.getTopFragment() instanceof IntroFragment);
		assertEquals(View.VISIBLE, root.findViewById(R.id.rootLayout).getVisibility());
	}

	@Test
	public void aLaterStartWithinADayNeedsNoNetworkOnlyThePin() {
		firstRun();
		typePin("1234");
		typePin("1234");
		// With the CMS cut off, the start still goes straight to the PIN, because the content is
		// less than a day old.
		cmsReachable(false);
		launch();
		assertTrue(top() instanceof EnterPasswordActivity);
		typePin("1234");
		assertTrue(((RootActivity) top()).getTopFragment() instanceof DashboardFragment);
	}

	@Test
	public void afterADayTheUpdateCheckAsksTheCms() throws Exception {
		firstRun();
		typePin("1234");
		typePin("1234");
		// Content 25 hours old makes the start ask the CMS; with nothing changed there, no update
		// screen appears and the PIN comes next.
		ageContent(25);
		launch();
		idleUntil(() -> top() instanceof EnterPasswordActivity);

		// Each following start is aged again so that it also asks the CMS.
		ageContent(25);
		withCmsFile("tips.html", "<html><head></head><body>New tips</body></html>", StartTest::updateOnStart);
		// The changed file lands under Download in the app's files directory, holding the new
		// bytes.
		File tips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download/tips.html");
		assertEquals("<html><head></head><body>New tips</body></html>", new String(Files.readAllBytes(tips.toPath()), StandardCharsets.UTF_8));

		ageContent(25);
		withCmsFile("a_new_page.html", "<html><head></head><body>New</body></html>", StartTest::updateOnStart);
		assertTrue("a file added to the CMS arrives", new File(tips.getParentFile(), "a_new_page.html").exists());
		File manifestFile = new File(tips.getParentFile(), "manifest.json");
		String manifest = new String(Files.readAllBytes(manifestFile.toPath()), StandardCharsets.UTF_8);
		// The saved manifest lists the new file, which shows the update ran to its end.
		assertTrue("and the update is completed", manifest.contains("a_new_page.html"));

		ageContent(25);
		// With no saved manifest, every file counts as new, and the update writes a fresh
		// manifest.
		assertTrue(manifestFile.delete());
		updateOnStart();
		assertTrue("no saved manifest: everything again", manifestFile.exists());
	}

	@Test
	public void withoutTheCmsOldContentClosesTheAppAndAFirstRunCannotStart() {
		firstRun();
		// 1441 hours is 60 days and one hour; with the CMS cut off, the start stops on the update
		// screen with OK hidden, so there is no way on.
		ageContent(1441);
		cmsReachable(false);
		launch();
		idleUntil(() -> top() instanceof UpdateActivity);
		assertEquals(View.GONE, top().findViewById(R.id.btnOK).getVisibility());
		assertEquals("Indholdet er for gammelt, og serveren kan ikke nås. Gå på internettet og start appen igen.", text(R.id.textUpdate));

		close();
		// Clearing the preferences makes the next launch a first run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		// The paused executor holds the download task until runAll, so the app can be closed while
		// the download is pending.
		PausedExecutorService download = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(download);
		Dialog shown = ShadowDialog.getLatestDialog();
		launch();
		close();
		download.runAll();
		follow();
		// A download that finishes after its screen is gone must not open a dialog, so the latest
		// dialog is still the one from before.
		assertSame("the language list was left during the download: no dialog", shown, ShadowDialog.getLatestDialog());

		// With the normal executor back, a launch reaches the language screen and shows a new
		// dialog.
		ShadowPausedAsyncTask.reset();
		launch();
		idleUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(top() instanceof LanguagesActivity);
	}

	@Test
	public void theDashboardOpensEachSection() {
		RootActivity root = unlockedRoot();
		assertEquals("Om depression", text(R.id.textQA));
		// tiles and opens are parallel arrays: each click must show the fragment at the same
		// index.
		int[] tiles = { R.id.btnQA, R.id.btnQuestions, R.id.btnRegisterYourMood, R.id.btnHistory, R.id.btnPamindelse, R.id.btnTipsAndTricks, R.id.btnInfo, R.id.btnIntroLeft };
		Class<?>[] opens = { AboutDepressionFragment.class, QuestionsFragment.class, RegisterMoodFragment.class, HistoryFragmentPortrait.class,
				RemindersFragment.class, SelfCareFragment.class, InfoFragment.class, IntroFragment.class };
		for (int i = 0; i < tiles.length; i++) {
			root.findViewById(tiles[i]).performClick();
			follow();
			assertEquals(opens[i], root.getTopFragment().getClass());
			// The dashboard is put back between clicks, but not after the last tile, the intro.
			if (i < tiles.length - 1)
				root.replaceFragmentNoAnim(new DashboardFragment());
		}
		root.replaceFragmentNoAnim(new InfoFragment());
		assertEquals("Om denne app", text(R.id.textOnApp));
	}

	@Test
	public void aRetiredAppShowsItsMessageAndLetsTheUserOnOnlyIfAccessIsKept() throws Exception {
		// %s is filled in as disableAccess, and the rest of the settings is the same in both runs.
		String settings = "{\"settings\": {\"intro_video\": \"intro.mp4\", \"moodalarm\": 1, \"medicinalarm\": \"1\", \"q_a\": \"1\", \"self_care\": \"1\","
				+ " \"retire\": {\"retire\": \"1\", \"title\": \"\", \"disableAccess\": \"%s\", \"message\": \"This app is retired\"}}}";
		// First with access kept: a first run reads the retire setting and shows its message in a
		// dialog.
		withCmsFile("app_settings.json", String.format(settings, "0"), () -> {
			launch();
			chooseLanguage();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This app is retired", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		// The positive button lets the user on to the disclaimer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		assertTrue(top() instanceof DisclaimerActivity);

		close();
		// Removing lastUpdateTime makes the next start read the settings from the CMS again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("lastUpdateTime").commit();
		withCmsFile("app_settings.json", String.format(settings, "1"), () -> {
			launch();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
		});
		Dialog locked = ShadowDialog.getLatestDialog();
		// With access disabled, the dialog has no positive button and the app stays on the splash.
		assertEquals(View.GONE, ((AlertDialog) locked).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertTrue(top() instanceof SplashActivity);
	}
}
