/*
 * Keeps app-wide state in static fields so any screen can reach it without holding the
 * application: the downloaded texts, the two fonts, the settings and the PIN entered in this run.
 * onCreate stores the instance and builds fonts and settings, then startApplication loads the
 * settings, switches logging to match and loads the texts if they are on the device. The stored
 * PIN and the one-time flags live in the default shared preferences, each under its own key.
 */
package com.priveren.letstalk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spanned;

import com.priveren.letstalk.utils.AESEncryption;
import com.priveren.letstalk.utils.ApplicationFont;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.MyMoodSettings;
import com.priveren.letstalk.utils.SMDictionary;
import com.priveren.letstalk.utils.Util;

/**
 * Holds what every screen shares: the downloaded texts, the fonts, the settings, the PIN of this
 * session (the key of the encrypted database) and the flags kept in the preferences.
 */
public class MyMoodApplication extends Application
{
	private static final String PREF_ENCRYPTED_PIN = "encryptedPin";
	private static final String PREF_DISCLAIMER_READ = "disclaimerRead";
	private static final String PREF_ABOUT_DEPRESSION_VIDEO_WATCHED = "aboutDepressionVideoWatched";
	private static final String PREF_QUESTIONS_VIDEO_WATCHED = "questionsVideoWatched";
	private static final String PREF_CHART_TOOLTIP_SHOWN = "chartTooltipShown";
	private static final String PREF_HISTORY_PORTRAIT_TOOLTIP_SHOWN = "historyPortraitTooltipShown";
	private static final String PREF_MOOD_COMMENT_TOOLTIP_SHOWN = "moodCommentTooltipShown";

	/**
	 * Set in onCreate; the static methods that need a Context use it, so they depend on onCreate
	 * having run.
	 */
	private static MyMoodApplication instance;
	private static SMDictionary dictionary;
	private static ApplicationFont font;
	private static MyMoodSettings settings;
	/**
	 * Held only in memory: null until a PIN is entered or saved in this run of the process.
	 */
	private static String enteredPin;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		enteredPin = null;
		dictionary = null;
		font = new ApplicationFont(this);
		settings = new MyMoodSettings(this);
		startApplication();
	}

	/**
	 * Runs on every start of the splash screen: loads the settings, and the texts when they have
	 * been downloaded but not loaded yet.
	 */
	public static void startApplication()
	{
		settings.load();
		if (settings.getLogEnabled())
			CustomLog.turnLogOn();
		else
			CustomLog.turnLogOff();
		// The null check keeps texts already loaded from being read again when the splash screen
		// restarts.
		if (dictionary == null && Util.dictionaryExists(instance))
			instance.initDictionary();
	}

	public void initDictionary()
	{
		dictionary = new SMDictionary(this);
		dictionary.init();
	}

	public static String getString(String key)
	{
		return getSpanned(key).toString();
	}

	public static Spanned getSpanned(String key)
	{
		// Makes a dictionary on first use when none was loaded; unlike initDictionary, it does not
		// call init on it.
		if (dictionary == null)
			dictionary = new SMDictionary(instance);
		return dictionary.get(key);
	}

	/** The texts stored under key_0 ... key_(count-1). */
	public static String[] getStringArray(String key, int count)
	{
		// Example: key "tip" and count 3 read tip_0, tip_1 and tip_2; count 0 gives an empty
		// array.
		String[] strings = new String[count];
		for (int i = 0; i < count; i++)
			strings[i] = getString(key + "_" + i);
		return strings;
	}

	public static Typeface getNormalFont()
	{
		return font.normal();
	}

	public static Typeface getBoldFont()
	{
		return font.bold();
	}

	public static String getEnteredPin()
	{
		return enteredPin;
	}

	public static void setEnteredPin(String pin)
	{
		enteredPin = pin;
	}

	public static String getEncryptedPin(Context context)
	{
		return prefs(context).getString(PREF_ENCRYPTED_PIN, null);
	}

	public boolean isPinSet()
	{
		// A PIN counts as set once its encrypted form is stored, whether or not it was entered in
		// this session.
		return getEncryptedPin(this) != null;
	}

	/** Stores the PIN encrypted with itself; it also becomes this session's PIN. */
	public void savePin(String pin)
	{
		// The PIN is both seed and text, and the same inputs always give the same hex, so an
		// entered PIN can be checked by encrypting it the same way and comparing; commit writes
		// the change at once.
		prefs(this).edit().putString(PREF_ENCRYPTED_PIN, AESEncryption.encrypt(pin, pin)).commit();
		setEnteredPin(pin);
	}

	public boolean isDisclaimerRead()
	{
		// Every flag reads as false until its setter has run once.
		return prefs(this).getBoolean(PREF_DISCLAIMER_READ, false);
	}

	public void setDisclaimerRead()
	{
		prefs(this).edit().putBoolean(PREF_DISCLAIMER_READ, true).commit();
	}

	public void setDisclaimerUnRead()
	{
		prefs(this).edit().putBoolean(PREF_DISCLAIMER_READ, false).commit();
	}

	public boolean isAboutDepressionVideoWatched()
	{
		return prefs(this).getBoolean(PREF_ABOUT_DEPRESSION_VIDEO_WATCHED, false);
	}

	public void setAboutDepressionVideoWatched()
	{
		prefs(this).edit().putBoolean(PREF_ABOUT_DEPRESSION_VIDEO_WATCHED, true).commit();
	}

	public boolean isQuestionsVideoWatched()
	{
		return prefs(this).getBoolean(PREF_QUESTIONS_VIDEO_WATCHED, false);
	}

	public void setQuestionsVideoWatched()
	{
		prefs(this).edit().putBoolean(PREF_QUESTIONS_VIDEO_WATCHED, true).commit();
	}

	public static boolean isChartTooltipShown(Context context)
	{
		return prefs(context).getBoolean(PREF_CHART_TOOLTIP_SHOWN, false);
	}

	public static void setChartTooltipShown(boolean shown, Context context)
	{
		// The tooltip setters take a value, so these flags can be cleared as well as set.
		prefs(context).edit().putBoolean(PREF_CHART_TOOLTIP_SHOWN, shown).commit();
	}

	public static boolean isHistoryPortraitTooltipShown(Context context)
	{
		return prefs(context).getBoolean(PREF_HISTORY_PORTRAIT_TOOLTIP_SHOWN, false);
	}

	public static void setHistoryPortraitTooltipShown(boolean shown, Context context)
	{
		prefs(context).edit().putBoolean(PREF_HISTORY_PORTRAIT_TOOLTIP_SHOWN, shown).commit();
	}

	public static boolean isMoodCommentTooltipShown(Context context)
	{
		return prefs(context).getBoolean(PREF_MOOD_COMMENT_TOOLTIP_SHOWN, false);
	}

	public static void setMoodCommentTooltipShown(boolean shown, Context context)
	{
		prefs(context).edit().putBoolean(PREF_MOOD_COMMENT_TOOLTIP_SHOWN, shown).commit();
	}

	private static SharedPreferences prefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
