package com.priveren.letstalk;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.splash.DisclaimerActivity;
import com.priveren.letstalk.splash.LanguagesActivity;
import com.priveren.letstalk.splash.SplashActivity;
import com.priveren.letstalk_fr.R;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import cms.CmsServer;

/**
 * Plays Android's part for the tests and the start: runs the CMS stand-in and follows the
 * activities that the app starts, pausing the one below, delivering results when one finishes.
 */
public final class AppDriver {
	/**
	 * Shared by every test in the JVM: the CMS server and its content start once and are reused.
	 * port is read back from the first server's URL, so a restarted one answers at the same
	 * address.
	 */
	private static CmsServer cms;
	private static File content;
	private static int port;
	private static boolean reachable = true;
	private static Application app;

	/** One started activity: its controller, who started it and with which request code. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;
		final Intent intent;
		/**
		 * Set once the controller has been paused or stopped, so each step runs only once; both
		 * are cleared when the entry resumes.
		 */
		boolean paused, stopped;

		Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
			this.intent = intent;
		}
	}

	/**
	 * Activities in start order; the last one is on screen.
	 */
	private static final ArrayList<Entry> stack = new ArrayList<Entry>();

	public static String cms() {
		try {
			if (cms == null) {
				// The stub content is copied to a fresh temp directory, so tests that change
				// cmsContent() leave the stubs as they are.
				content = Files.createTempDirectory("cms").toFile();
				Path from = Paths.get("stubs/cms/content");
				try (Stream<Path> files = Files.walk(from)) {
					// Files.walk lists a directory before what it holds, so each target directory
					// exists before its files are copied. The root itself maps onto content.
					for (Path p : (Iterable<Path>) files::iterator)
						Files.copy(p, content.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
				cms = new CmsServer(port, content);
				// Everything up to the last colon is dropped: for a URL ending in ":8080" the port
				// is 8080.
				port = Integer.parseInt(cms.getUrl().replaceAll(".*:", ""));
				// Points the app at this server.
				Const.CMSurl = cms.getUrl();
			}
			return cms.getUrl();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static File cmsContent() {
		cms();
		return content;
	}

	/** The CMS stand-in stops answering (down) or answers again at the same address. */
	public static void cmsReachable(boolean reachable) {
		cms();
		try {
			// Only a change of state acts. Calling twice with the same value neither stops twice
			// nor starts a second server.
			if (!reachable && AppDriver.reachable)
				cms.stop();
			else if (reachable && !AppDriver.reachable)
				cms = new CmsServer(port, content);
			AppDriver.reachable = reachable;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from its launcher, SplashActivity, and follows it. */
	public static Activity launch() {
		cms();
		// Leaves no activity from an earlier launch on the stack.
		close();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// No caller and request code -1, so the splash never gets a result.
		stack.add(new Entry(Robolectric.buildActivity(SplashActivity.class, intent).setup(), null, -1, intent));
		return follow();
	}

	/**
	 * Ends every activity still open, as when the app is closed. One whose fragments are stuck
	 * after a failed pop (see MyMoodFragmentActivity.pushFragment) throws again here: it is left.
	 */
	public static void close() {
		// A new application means a new test. Entries from the last one belong to the old
		// environment and are dropped without being ended.
		if (app != RuntimeEnvironment.getApplication())
			stack.clear();
		app = RuntimeEnvironment.getApplication();
		while (!stack.isEmpty()) {
			// Ends from the top down, as the back stack unwinds.
			Entry e = stack.remove(stack.size() - 1);
			try {
				end(e);
			} catch (RuntimeException stuck) {
			}
			// Drops what the activity started while ending, so none of it is started later.
			forgetStarted(e.controller.get());
		}
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs what is due on the main thread, then starts and ends activities as the app asked. */
	public static Activity follow() {
		boolean changed = true;
		// Repeats until a pass neither starts nor ends an activity. Because of ||, a pass looks
		// for finished activities only when it started nothing.
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = startNext() || endFinished();
		}
		return top();
	}

	/** Robolectric keeps one list of started activities: the one on top started the next. */
	private static boolean startNext() {
		if (stack.isEmpty())
			return false;
		Activity caller = top();
		// Each call takes the next start off the top activity's list; later ones are taken in
		// later passes.
		IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		if (next != null) {
			Intent intent = next.intent;
			// CLEAR_TOP ends the lowest entry of the same class and every entry above it, the
			// matched one too. A new instance is then built. The caller is ended with them and
			// starts nothing more.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
				for (int j = 0; j < stack.size(); j++)
					if (stack.get(j).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
						while (stack.size() > j)
							end(stack.remove(stack.size() - 1));
						forgetStarted(caller);
						break;
					}
			// Android's order: the one below pauses, the new one is created and resumed, and then
			// the one below stops.
			Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null)
				pause(below);
			try {
				// Only explicit intents: the component's class name is what gets built.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), caller, next.requestCode, intent));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			if (below != null)
				stop(below);
			return true;
		}
		return false;
	}

	private static boolean endFinished() {
		// Works from the top down and handles one finishing activity per call; follow calls again
		// for the next.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.controller.get().isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			int resultCode = shadowOf(e.controller.get()).getResultCode();
			Intent result = shadowOf(e.controller.get()).getResultIntent();
			pause(e);
			// A result goes back only if the activity was started for one (request code >= 0) and
			// its caller is still on the stack.
			if (e.caller != null && e.requestCode >= 0 && stack.contains(entryOf(e.caller)))
				shadowOf(e.caller).receiveResult(e.intent, resultCode, result);
			// The new top resumes only if the finished activity was on top and the new top is not
			// finishing too. Otherwise it would resume only to be ended in the next pass.
			if (wasTop && top() != null && !top().isFinishing()) {
				Entry now = stack.get(stack.size() - 1);
				if (now.stopped)
					now.controller.restart();
				now.controller.resume();
				now.paused = now.stopped = false;
			}
			// Ended after the one below has resumed, as on a device.
			end(e);
			return true;
		}
		return false;
	}

	private static void end(Entry e) {
		// Ending twice does nothing; pause and stop skip steps already done.
		if (!e.controller.get().isDestroyed()) {
			pause(e);
			stop(e);
			e.controller.destroy();
		}
	}

	private static void pause(Entry e) {
		if (!e.paused)
			e.controller.pause();
		e.paused = true;
	}

	private static void stop(Entry e) {
		if (!e.stopped)
			e.controller.stop();
		e.stopped = true;
	}

	/** What an activity starts while it is being ended goes nowhere. */
	private static void forgetStarted(Activity any) {
		// Empties the queue; the call itself is the loop body.
		while (shadowOf(any).getNextStartedActivityForResult() != null)
			;
	}

	private static Entry entryOf(Activity a) {
		for (Entry e : stack)
			if (e.controller.get() == a)
				return e;
		return null;
	}

	/** Follows the app, waiting for its downloads, until done holds (at most 20 s). */
	public static void idleUntil(BooleanSupplier done) {
		// Uses real time, not looper time: downloads run off the main thread, so the clock must
		// really pass. Each pass is 20 ms apart.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			follow();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out; on screen: " + top());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The step pops a fragment that pushFragment pushed: loading its pop-enter "animation",
	 * net.sqlcipher.R.string.app_name (a string), throws.
	 */
	public static void assertPopFails(Runnable step) {
		// Passes only if some exception in the chain is a Resources.NotFoundException and the
		// innermost cause is a FileNotFoundException whose message is that string.
		Throwable t = assertThrows(RuntimeException.class, step::run);
		boolean notFound = t instanceof Resources.NotFoundException;
		// Leaves t at the innermost cause.
		for (; t.getCause() != null; t = t.getCause())
			notFound |= t.getCause() instanceof Resources.NotFoundException;
		assertTrue(String.valueOf(t), notFound && t instanceof FileNotFoundException
				&& t.getMessage().equals(RuntimeEnvironment.getApplication().getString(net.sqlcipher.R.string.app_name)));
	}

	/**
	 * A medicine alarm goes off while the app is open; its screen is closed, and the app's screen
	 * resumes. Only before a failed pop: a root left stuck by one keeps its receiver, which takes the alarm.
	 */
	public static void alarmInBetween(RootActivity root) {
		// follow then starts the screen that the receiver opens.
		root.sendOrderedBroadcast(new Intent(AlarmUtils.ALARM_ACTION).putExtra("alarm_data", new MedicineAlarm("m")), null);
		follow();
		top().findViewById(R.id.btnClose).performClick();
		follow();
		assertTrue(top() == root && !root.isFinishing());
	}

	/** Types a PIN into the password screen on top and lets it act on it. */
	public static void typePin(String pin) {
		((EditText) top().findViewById(R.id.editPin)).setText(pin);
		// Moves the main looper's clock on by 400 ms, so work the screen posts with a delay up to
		// that runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		follow();
	}

	/** On the language list: chooses the first language and OK. */
	public static void chooseLanguage() {
		assertTrue(top() instanceof LanguagesActivity);
		final ListView list = (ListView) top().findViewById(R.id.listLanguages);
		// The list fills from the CMS download, off the main thread. Until then there is no row 0
		// to click.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		top().findViewById(R.id.btnOk).performClick();
	}

	/** The first run: the first language of the list, the download, the disclaimer accepted. */
	public static RootActivity firstRun() {
		launch();
		chooseLanguage();
		idleUntil(() -> top() instanceof DisclaimerActivity);
		top().findViewById(R.id.btnAccept).performClick();
		follow();
		// After the disclaimer, the root sits just below the screen on top.
		return (RootActivity) stack.get(stack.size() - 2).controller.get();
	}

	/** Content downloaded, PIN 1234 set, then the app started again and unlocked. */
	public static RootActivity unlockedRoot() {
		firstRun();
		// The PIN and its repeat.
		typePin("1234");
		typePin("1234");
		close();
		// Cleared so that the relaunch asks for the PIN again.
		MyMoodApplication.setEnteredPin(null);
		launch();
		typePin("1234");
		return (RootActivity) top();
	}
}
