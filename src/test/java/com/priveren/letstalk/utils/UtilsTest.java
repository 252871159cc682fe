/*
 * Checks three helpers against files written into the app's Download folder: SMDictionary's
 * reading of HTML-styled strings, JSONManager giving null for a class it cannot build, and
 * Util.angleBetweenLines on sample lines.
 */
package com.priveren.letstalk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The helpers that the content rests on: the texts, the JSON loader and the line angle. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Declares only a constructor that takes a String, and the test expects JSONManager to return
	 * null for this class.
	 */
	public static class Named {
		public String name;

		public Named(String name) {
		}
	}

	/**
	 * Writes the text as UTF-8 under Download in the app's files directory, creating the folder if
	 * needed, which is where the helpers read downloaded content.
	 */
	private static void download(String name, String text) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void dictionaryTextsKeepTheirHtmlStyle() throws Exception {
		// One line in the "key" = "value"; form, whose value holds HTML.
		download("localized.strings", "\"title\" = \"<b>Bold</b> text\";\n");
		SMDictionary dictionary = new SMDictionary(RuntimeEnvironment.getApplication());
		dictionary.init();
		Spanned title = dictionary.get("title");
		assertEquals("Bold text", title.toString());
		StyleSpan[] bold = title.getSpans(0, title.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		// The bold span ends at 4, the length of Bold, so the markup is gone but its style stays.
		assertEquals(4, title.getSpanEnd(bold[0]));
	}

	@Test
	public void aClassThatCannotBeMadeGivesNull() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		download("named.json", "{\"name\": \"a\"}");
		assertNull(JSONManager.getObjectFromJSON(Named.class, ctx.getFilesDir() + "/Download", "named.json", null));
	}

	@Test
	public void aVerticalLineStandsAtNinetyDegrees() {
		// A vertical line against the diagonal (0,0)-(1,1) gives -45, and moving it from x = 5 to
		// x = 50 changes nothing; swapping the two lines flips the sign to 45.
		assertEquals(-45f, Util.angleBetweenLines(5, 0, 5, 10, 0, 0, 1, 1), 0.001f);
		assertEquals(-45f, Util.angleBetweenLines(50, 0, 50, 10, 0, 0, 1, 1), 0.001f);
		assertEquals(45f, Util.angleBetweenLines(0, 0, 1, 1, 7, 0, 7, 3), 0.001f);
		// Two parallel verticals give 0, a vertical against a horizontal gives 90, and a
		// horizontal against the diagonal gives 45.
		assertEquals(0f, Util.angleBetweenLines(1, 0, 1, 1, 2, 0, 2, 1), 0.001f);
		assertEquals(90f, Util.angleBetweenLines(1, 0, 1, 1, 0, 0, 1, 0), 0.001f);
		assertEquals(45f, Util.angleBetweenLines(0, 0, 1, 0, 0, 0, 1, 1), 0.001f);
	}
}
