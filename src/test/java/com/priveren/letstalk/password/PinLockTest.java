/*
 * Drives the PIN screens through Robolectric. RootActivity is created, the screen it started for a
 * result is read from its shadow, and that screen is built with the same intent. A PIN is typed by
 * setting the one PIN field and then advancing the main looper. The first test sets a PIN, then
 * enters it in a new session. Another checks that a non-digit entry is refused, and the last
 * checks the encryption used for stored PINs.
 */
package com.priveren.letstalk.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.AESEncryption;
import com.priveren.letstalk_fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

	/** Starts RootActivity and opens the password screen that it asks for. */
	private <T extends Activity> T passwordScreen(Class<T> expected) {
		// Only create() runs, so RootActivity's onCreate alone decides which password screen to
		// start; the intent is taken from the started-for-result queue, so that screen must be
		// started for a result.
		RootActivity root = Robolectric.buildActivity(RootActivity.class).create().get();
		Intent intent = shadowOf(root).getNextStartedActivityForResult().intent;
		// Whether the set or the enter screen opens depends on whether a PIN is already stored, so
		// the class name is checked before the intent is reused.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void type(Activity activity, String pin) {
		((EditText) activity.findViewById(R.id.editPin)).setText(pin);
		// Advancing the main looper 400 ms lets runnables that the screen posts after a text
		// change run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static boolean errorShown(Activity activity) {
		return activity.findViewById(R.id.textErrorMsg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void settingThenEnteringThePin() {
		SetPasswordActivity set = passwordScreen(SetPasswordActivity.class);
		assertEquals(MyMoodApplication.getString("set_password"), ((TextView) set.findViewById(R.id.textEnterPIN)).getText().toString());
		// The first entry is the new PIN and the second is its confirmation, so 1234 then 1243 is
		// a mismatch.
		type(set, "1234");
		type(set, "1243");
		assertTrue("different entries ask to try again", errorShown(set));
		assertFalse(set.isFinishing());
		// After a mismatch the pair starts over, and two equal entries finish the screen.
		type(set, "1234");
		type(set, "1234");
		assertTrue(set.isFinishing());
		assertEquals(RootActivity.RESULT_PIN_ENTERED, shadowOf(set).getResultCode());
		MyMoodApplication app = (MyMoodApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isPinSet());
		assertEquals("1234", MyMoodApplication.getEnteredPin());

		// Clearing the PIN held in memory while the stored one stays makes the next RootActivity
		// ask for it, so EnterPasswordActivity is expected.
		MyMoodApplication.setEnteredPin(null);
		EnterPasswordActivity enter = passwordScreen(EnterPasswordActivity.class);
		type(enter, "4321");
		assertTrue("a wrong PIN shows the error", errorShown(enter));
		// A wrong PIN empties the first digit box, ready for another try.
		assertEquals("", ((TextView) enter.findViewById(R.id.textDigit1)).getText().toString());
		assertFalse(enter.isFinishing());
		type(enter, "1234");
		assertTrue(enter.isFinishing());
		assertEquals(RootActivity.RESULT_PIN_ENTERED, shadowOf(enter).getResultCode());
		assertEquals("1234", MyMoodApplication.getEnteredPin());
	}

	@Test
	public void onlyFourDigitsMakeAPin() {
		SetPasswordActivity set = passwordScreen(SetPasswordActivity.class);
		// The two entries match and still fail, so the content of the entry is checked and not
		// only that the entries are equal.
		type(set, "12a4");
		type(set, "12a4");
		assertTrue(errorShown(set));
		assertFalse(set.isFinishing());
	}

	@Test
	public void theStoredPinIsComparedEncrypted() {
		// The same text and key give equal output, so an entered PIN can be compared with a stored
		// one by encrypting it again; different input gives different output.
		assertEquals(AESEncryption.encrypt("1234", "1234"), AESEncryption.encrypt("1234", "1234"));
		assertNotEquals(AESEncryption.encrypt("1234", "1234"), AESEncryption.encrypt("1235", "1235"));
		assertNotEquals("1234", AESEncryption.encrypt("1234", "1234"));
	}
}
