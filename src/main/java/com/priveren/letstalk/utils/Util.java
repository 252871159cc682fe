/*
 * Static helpers for screen size and density, asset and XML reading, line geometry and app
 * settings. init caches the display metrics once into shared static fields. The size getters,
 * density getters and dp/px converters read those fields. Retirement checks and file-existence
 * checks all work on the Download folder under the app's files directory. The settings JSON in
 * that folder is re-read on every check.
 */
package com.priveren.letstalk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.priveren.letstalk.model.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Util {
	/**
	 * Stays null until init runs; getDensity and getYdensity test it and fall back to a factor of
	 * 1, so the other converters work before init.
	 */
	private static DisplayMetrics metrics = null;
	private static float screenWidht = 0f;
	private static float screenHeight = 0f;

	public static void init(WindowManager wm) {
		// Only the first call fills the cache; later calls, even with a different WindowManager,
		// keep the first values.
		if (metrics == null) {
			metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			if (metrics != null) {
				screenWidht = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
				dp2px_ydpi(1.0f);
			}
		}

	}

	public static float getScreenWidth() {
		return screenWidht;
	}

	public static float getScreenHeight() {
		return screenHeight;
	}

	public static float getScreenRatio() {
		// Before init the height is 0, so this returns -1; a 1080 by 1920 screen gives 0.5625.
		return screenHeight == 0 ? -1 : screenWidht / screenHeight;
	}

	public static String readFromAssetFile(String name, Context ctx) {
		InputStream fin = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;

		StringBuilder text = new StringBuilder();
		try {
			fin = ctx.getResources().getAssets().open(name);
			inputStreamReader = new InputStreamReader(fin);
			br = new BufferedReader(inputStreamReader);
			String line;
			// readLine drops line terminators, so lines are joined with no separator: "a\nb" comes
			// back as "ab".
			while ((line = br.readLine()) != null) {
				text.append(line);
			}

		} catch (FileNotFoundException e) {
			// a missing asset yields whatever was read so far (an empty string)
		} catch (IOException e) {
			// On a read error the text gathered up to that point is still returned.
			CustomLog.eForce("Util", "ReadFromAssetFile() exception while reading asset", e);
		} finally {

			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}

				if (fin != null) {
					fin.close();
				}

				if (br != null) {
					br.close();
				}

			} catch (Exception e) {
				CustomLog.eForce("Util", "ReadFromAssetFile() exception while closing streams", e);
			}

		}
		return text.toString();
	}

	/**
	 * Read data from XML stream (file). Returns the value of the first
	 * occurrence of the specified tag inside the first "root" element, or
	 * null if it cannot be found or the XML cannot be parsed.
	 * 
	 * @param istr XML input stream
	 * @param tag name of the tag to look up
	 * @return data from XML file
	 */
	public static String xmlGetTagValueFromStream(InputStream istr, String tag) {
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// These SAX features keep external general and parameter entities from being
				// pulled into the parsed document; a parser without them still parses.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			Element el;
			dom = db.parse(istr);
			if (dom != null) {
				// Searches the whole document for "root" elements and takes the first in document
				// order; the tag is then looked up only beneath it.
				NodeList nodes = dom.getElementsByTagName("root");
				if (nodes != null && nodes.getLength() > 0) {
					el = (Element) nodes.item(0);
					result = xmlGetTagValueFromElement(el, tag);
				}
			}
		} catch (ParserConfigurationException e) {
			CustomLog.eForce("", "Could not parse xml: ParserConfiguration exception", e);
		} catch (SAXException e) {
			CustomLog.eForce("", "Could not parse xml: SAX exception", e);
		} catch (IOException e) {
			CustomLog.eForce("My Mood", "Could not parse xml: IO exception", e);
		}

		return result;
	}

	public static String xmlGetTagValueFromElement(Element el, String tag) {
		String tagValue;
		tagValue = null;
		if (el != null && tag != null) {
			Node tagNode;
			Node firstChild;
			// getElementsByTagName matches descendants at any depth in document order, so the
			// first match wins even if it is nested deeper than a later sibling.
			NodeList nl = el.getElementsByTagName(tag);
			if (nl != null && nl.getLength() > 0) {
				tagNode = nl.item(0);
				if (tagNode != null && tagNode.hasChildNodes()) {
					firstChild = tagNode.getFirstChild();
					if (firstChild != null) {
						// Only the first child counts: plain text content is returned, but an
						// element child yields null, and text split by a comment returns just its
						// first piece.
						tagValue = firstChild.getNodeValue();
					}
				}
			}
		}
		return tagValue;
	}

	public static float getDensity() {
		return metrics != null ? metrics.density : 1;
	}

	public static float getYdensity() {
		// 160 dpi is the baseline density, so a ydpi of 320 gives a factor of 2.
		return metrics != null ? metrics.ydpi / 160f : 1;
	}

	public static int px2dp(final int value) {
		return (int) (value / metrics.density);
	}

	public static float dp2px(float number) {
		return getDensity() * number;
	}

	public static float dp2px_ydpi(float number) {
		return getYdensity() * number;
	}

	public static int dp2px_ydpi(int number) {
		// Rounds to the nearest pixel: with a factor of 1.5, 3 dp becomes 4.5 and rounds to 5.
		return Math.round(getYdensity() * number);
	}

	public static int dp2px(int number) {
		return Math.round(getDensity() * number);
	}

	/**
	 * Uses tan(theta) = (m2 - m1) / (1 + m1 * m2) on the two slopes, as the tangent of the
	 * difference of their angles, so a vertical line's infinite slope counts as 90 degrees. Slopes 0
	 * and 1 give 45; the result lies between -90 and 90, and the sign follows the order of the lines.
	 */
	public static float angleBetweenLines(float fLineA_x1, float fLineA_y1, float fLineA_x2, float fLineA_y2,
			float fLineB_x1, float fLineB_y1, float fLineB_x2, float fLineB_y2) {
		double angle1 = 0.0;
		double angle2 = 0.0;
		double ret = 0.0;

		// A vertical line has no finite slope; infinity lets the later atan give 90 degrees for
		// it.
		if (fLineA_x1 == fLineA_x2) {
			angle1 = Double.POSITIVE_INFINITY;
		} else {
			angle1 = (fLineA_y2 - fLineA_y1) / (fLineA_x2 - fLineA_x1);
		}
		if (fLineB_x1 == fLineB_x2) {
			angle2 = Double.POSITIVE_INFINITY;
		} else {
			angle2 = (fLineB_y2 - fLineB_y1) / (fLineB_x2 - fLineB_x1);
		}
		ret = 1 + angle1 * angle2;
		// A zero denominator means the slopes are perpendicular, so 90 is returned directly; so does
		// a vertical line with a horizontal one, whose product is not a number.
		if (ret == 0.0d || Double.isNaN(ret)) {
			return 90;
		}
		// Taking atan of the tangent folds the difference into -90 to 90. With A slope 1 and B
		// slope 0, atan(0) - atan(1) is -45 degrees, so swapping the lines flips the sign.
		double ret2 = Math.tan(Math.atan(angle2) - Math.atan(angle1));
		return (float) Math.toDegrees(Math.atan(ret2));
	}
	
	public static boolean isSelfCareRetired(Context context){
		return isRetired(1, context);
	}
	public static boolean isQARetired(Context context){
		return isRetired(2, context);
	}
	
	public static boolean isMedicinAlarmRetired(Context context){
		return isRetired(3, context);
	}
	
	public static boolean isMoodAlarmRetired(Context context){
		return isRetired(4, context);
	}
	
	/**
	 * Codes 1 to 4 select the self care, Q and A, medicine alarm and mood alarm fields. Only the
	 * exact string "0" counts as retired. A null settings object or null field throws inside the
	 * try and ends as false.
	 */
	private static boolean isRetired(int what, Context context) {
		try {
			AppSettings mAppSettings = (AppSettings) JSONManager
					.getObjectFromJSON(
							AppSettings.class,
							context.getFilesDir().getPath() + "/Download",
							"app_settings.json", "settings");
			switch (what) {
			case 1:
				if (mAppSettings.self_care.equals("0")) {
					return true;
				}
				break;
			case 2:
				if (mAppSettings.q_a.equals("0")) {
					return true;
				}
				break;
			case 3:
				if (mAppSettings.medicinalarm.equals("0")) {
					return true;
				}
				break;
			case 4:
				if (mAppSettings.moodalarm.equals("0")) {
					return true;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any failure while loading or checking is only logged, and the feature is then
			// treated as not retired.
			CustomLog.e("Error", e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * Checks the same Download folder the settings JSON is read from; only the file's existence is
	 * tested, not its content.
	 */
	public static boolean dictionaryExists(Context ctx) {
		String dir = ctx.getFilesDir().getPath() + "/Download";
		final File localLangFile = new File(dir, "localized.strings");
		return localLangFile.exists();
	}
	
	public static boolean isAppRetired(Context ctx){
		// Unlike isRetired there is no catch here, so exceptions from loading reach the caller; a
		// null settings object is handled and gives false.
		AppSettings mAppSettings = (AppSettings) JSONManager
				.getObjectFromJSON(
						AppSettings.class,
						ctx.getFilesDir().getPath() + "/Download",
						"app_settings.json", "settings");
		String textRetiredStr = "";
		if(mAppSettings != null){
			textRetiredStr = mAppSettings.retire.retire;
		}
		// Only the exact string "1" means retired; any other value, including an empty one, gives
		// false.
		return textRetiredStr.equals("1");
	}

	public static boolean manifestExists(Context ctx) {
		String dir = ctx.getFilesDir().getPath() + "/Download";
		final File manifestFile = new File(dir, "manifest.json");
		return manifestFile.exists();
	}
	
	public static String getDensitySting(Context c){
		String ret = "";
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();

		// Compares against the platform's fixed density constants; a densityDpi matching none of
		// them returns the empty string.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			ret = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			ret = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ret = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			ret = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			ret = "xhdpi";
			break;
		default:
			break;
		}
		
		return ret;
	}
}
