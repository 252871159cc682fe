/*
 * Holds the app's language choice and debug-log flag, stores both in the default
 * SharedPreferences, and formats amounts, dates and times for the chosen language. load() reads
 * the stored values, or picks a language from the device locale when none is stored, then calls
 * refreshLocaleFromatter() to rebuild the static formatters. The static formatting methods read
 * those formatters, so they only work after load(), setLanguage() or refreshLocaleFromatter() has
 * run. setLanguage() saves a changed value and tells the registered listeners, which live in one
 * static list.
 */
package com.priveren.letstalk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

public class MyMoodSettings
{	
	private static final String PROPERTY_LANGUAGE				= "language";	
	
	// Currencys
	public static final int		CURRENCY_EUR					= 0;
	public static final int		CURRENCY_DKK					= 1;
	public static final int		CURRENCY_SEK					= 2;
	public static final int		CURRENCY_NOK					= 3;
	
	// Languages
	public static final int		LANGUAGE_DAN					= 1;
	public static final int		LANGUAGE_ENG					= 2;
	public static final int		LANGUAGE_SWE					= 3;
	public static final int		LANGUAGE_GER					= 4;
	public static final int		LANGUAGE_NOR					= 5;
	public static final int 	LNG_MAX_INDEX					= 5; // increase when you add a new ling
	
	public static final int 	FRAGMENT_TRANSITION_DURATION	= 500; // milliseconds
	
	
	private Context										context						= null;
	
	/**
	 * Stays -1 until load() or setLanguage() runs; getLocalCurrency() then returns -1.
	 */
	private int											language					= -1;
	
	// localized number formatting
	private static NumberFormat							localizedPriceFormatRounded	= null;
	private static NumberFormat							localizedPriceFormatFloating= null;
	private static DecimalFormatSymbols					localizedFormatSymbols		= null;			// Used for localized formatting
	private static DateFormat							localizedDateFormat			= null;

	/**
	 * One Date object, created in refreshLocaleFromatter() and overwritten by every call to
	 * getLocalizedDate() and getLocalizedTime().
	 */
	private static Date 								localizedDateStub			= null;
	
	/**
	 * Static, so it is shared by all instances, but each constructor call replaces it with a new
	 * empty list, and listeners added before that are no longer notified.
	 */
	protected static LinkedList<OnSettingsChangeListener>	listeners					= null;
	
	private static final String 		PROPERTY_LOG_ENABLED	= "log_enabled";
	public static final boolean 		LOG_DEBUG_MODE_DEFAULT = false;
	
	private boolean logEnabled;
	
	
	/**
	 * setLanguage() calls this only when the new value differs from the current one.
	 */
	public interface OnSettingsChangeListener
	{
		void onLanguageChange(int language);
	}
	
	
	public MyMoodSettings(Context context)
	{
		this.context = context;
		MyMoodSettings.listeners = new LinkedList<MyMoodSettings.OnSettingsChangeListener>();
	}
	
	
	/**
	 * Reads the stored settings and must run before any static formatting method, because it is
	 * what first builds the formatters.
	 */
	public void load()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		language = prefs.getInt(PROPERTY_LANGUAGE, -1);
		
		// -1 means nothing is stored. The detected language is not saved, so detection runs again
		// on each load() until setLanguage() stores a value.
		if (language == -1)
		{
			// Don't have any preference for language so set based on code
			String lng = Locale.getDefault().getISO3Language();
			
			if (lng.equals("eng"))
			{
				language = LANGUAGE_ENG;
			}
			else if (lng.equals("dan"))
			{
				language = LANGUAGE_DAN;
			}
			else if (lng.equals("deu"))
			{
				language = LANGUAGE_GER;
			}
			else if (lng.equals("swe"))
			{
				language = LANGUAGE_SWE;
			}
			else if (lng.equals("no") || lng.equals("nor") || lng.equals("nob") || lng.equals("nb") || lng.equals("nno") || lng.equals("nn") )
			{
				language = LANGUAGE_NOR;
			}
			else
			{
				language = LANGUAGE_ENG;
			}
		}
		
		// Uses the stored or detected language, so the formatters always match the language field
		// after load().
		refreshLocaleFromatter(language);
		
		this.logEnabled = prefs.getBoolean(PROPERTY_LOG_ENABLED, LOG_DEBUG_MODE_DEFAULT);
	}
	
	
	public int getLanguage()
	{
		return (language);
	}
	
	/**
	 * Unknown ids fall back to "eng". German gives "ger" here, while detection in load() matches
	 * the ISO code "deu".
	 */
	public static String getLanguageString(int lng_id)
	{
		String s;
		
		switch (lng_id)
		{
			case LANGUAGE_DAN: s = "dan"; break;
			case LANGUAGE_ENG: s = "eng"; break;
			case LANGUAGE_SWE: s = "swe"; break;
			case LANGUAGE_GER: s = "ger"; break;
			case LANGUAGE_NOR: s = "nor"; break;
			default: s = "eng";
		}
		
		return s;
	}
	
	/**
	 * Unknown ids fall back to "EN", like getLanguageString().
	 */
	public static String getLanguage2LetterString(int lng_id)
	{
		String s;
		
		switch (lng_id)
		{
			case LANGUAGE_DAN: s = "DK"; break;
			case LANGUAGE_ENG: s = "EN"; break;
			case LANGUAGE_SWE: s = "SE"; break;
			case LANGUAGE_GER: s = "DE"; break;
			case LANGUAGE_NOR: s = "NO"; break;
			default: s = "EN";
		}
		
		return s;
	}
	
	
	/**
	 * Saves and notifies only when the value changes, but rebuilds the formatters on every call.
	 */
	public void setLanguage(int language)
	{
		if (this.language != language)
		{
			this.language = language;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			// commit() writes to disk before returning, so the new value is stored before any
			// listener runs.
			prefs.edit().putInt(PROPERTY_LANGUAGE, language).commit();
			
			for (OnSettingsChangeListener listener : listeners)
				listener.onLanguageChange(language);
		}
		
		refreshLocaleFromatter(language);
	}
	
	
	/**
	 * Skips a listener that equals() one already in the list, so each one is notified at most once
	 * per change.
	 */
	public void addOnSettingsChangeListener(OnSettingsChangeListener l)
	{
		for (OnSettingsChangeListener listener : listeners)
		{
			if (listener.equals(l))
				return; // don't add duplicates
		}
		
		listeners.add(l);
	}
	
	public void removeOnSettingsChangeListener(OnSettingsChangeListener l)
	{
		listeners.remove(l);
	}
	
	
	/**
	 * Rebuilds every static formatter from the language code. The separators are set by hand
	 * instead of being taken from a Locale, and the one DecimalFormatSymbols object is reused and
	 * changed on each call.
	 */
	public static void refreshLocaleFromatter(int languageCode)
	{
		String localizedDateFormatSymbols;
		
		
		if (localizedFormatSymbols == null)
		{
			// Create the symbols on first use
			localizedFormatSymbols = new DecimalFormatSymbols();
		}
		
		switch (languageCode)
		{
			case MyMoodSettings.LANGUAGE_DAN: localizedFormatSymbols.setGroupingSeparator('.'); localizedFormatSymbols.setDecimalSeparator(','); break;
			case MyMoodSettings.LANGUAGE_SWE: localizedFormatSymbols.setGroupingSeparator(' '); localizedFormatSymbols.setDecimalSeparator('.'); break;
			case MyMoodSettings.LANGUAGE_NOR: localizedFormatSymbols.setGroupingSeparator(' '); localizedFormatSymbols.setDecimalSeparator('.'); break;
			case MyMoodSettings.LANGUAGE_GER: localizedFormatSymbols.setGroupingSeparator('.'); localizedFormatSymbols.setDecimalSeparator(','); break;
			default: 						  localizedFormatSymbols.setGroupingSeparator(','); localizedFormatSymbols.setDecimalSeparator('.'); break;
		}
		
		// Whole amounts with grouping. For Danish, 1234.5f gives "1.234", because DecimalFormat
		// rounds half to even by default.
		localizedPriceFormatRounded = new DecimalFormat("###,###", localizedFormatSymbols);
		localizedPriceFormatFloating = new DecimalFormat("###,###.##", localizedFormatSymbols);
		// Forces two decimals, so 1234.5f in Danish gives "1.234,50", and 3f in English gives
		// "3.00".
		localizedPriceFormatFloating.setMinimumFractionDigits(2);
		
		switch (languageCode)
		{
			case MyMoodSettings.LANGUAGE_SWE: localizedDateFormatSymbols = "yyyy-MM-dd"; break;
			case MyMoodSettings.LANGUAGE_NOR: localizedDateFormatSymbols = "dd.MM.yyyy"; break;
			case MyMoodSettings.LANGUAGE_DAN: localizedDateFormatSymbols = "dd-MM-yyyy"; break;
			case MyMoodSettings.LANGUAGE_GER: localizedDateFormatSymbols = "dd.MM.yyyy"; break;
			default: 						  localizedDateFormatSymbols = "dd/MM/yyyy"; break;
		}
		
		localizedDateStub = new Date();
		// Locale.US with an all-numeric pattern means only the digits and the pattern's own
		// separators appear. For Swedish, a time on the 7th of March 2021 gives "2021-03-07".
		localizedDateFormat = new SimpleDateFormat(localizedDateFormatSymbols, Locale.US);
	}
	
	/**
	 * Throws NullPointerException if the formatters have not been built yet.
	 */
	public static String getLocalizedAmountString(float amount)
	{
		return localizedPriceFormatRounded.format(amount);
	}
	
	
	public static String getLocalizedAmountFloatString(float amount)
	{
		return localizedPriceFormatFloating.format(amount);
	}
	
	
	/**
	 * Returns null and logs the error if formatting throws. It writes to the shared Date first.
	 */
	public static String getLocalizedDate(long time)
	{
		String s = null;
		
		localizedDateStub.setTime(time);
		
		try
		{
			s = localizedDateFormat.format(localizedDateStub);
		}
		catch (Exception e)
		{
			Log.e("MyMood", e.getMessage());
		}
		
		return s;
	}
	
	/**
	 * Always 24-hour HH:mm:ss in the device's default time zone, whatever the language. For
	 * example, 3:07:09 PM gives "15:07:09". Returns null if anything in the try block throws.
	 */
	public static String getLocalizedTime(long time)
	{
		String s = null;
		
		try
		{
			localizedDateStub.setTime(time);
			
			Calendar calendar = GregorianCalendar.getInstance();
			
			calendar.setTime(localizedDateStub);
			
			s = (String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))) + ":" +
				(String.format("%02d", calendar.get(Calendar.MINUTE))) + ":" +
				(String.format("%02d", calendar.get(Calendar.SECOND)));
		}
		catch (Exception e)
		{
			Log.e("MyMood", e.getMessage());
		}
		
		return s;
	}
	
	
	/**
	 * Get the default currency of the users language setting.
	 */
	public int getLocalCurrency()
	{
		// English and German both map to euro. Any other value, including the unset -1, gives -1.
		int currency;
		
		switch (language)
		{
			case LANGUAGE_DAN: currency = CURRENCY_DKK; break;
			case LANGUAGE_SWE: currency = CURRENCY_SEK; break;
			case LANGUAGE_NOR: currency = CURRENCY_NOK; break;
			case LANGUAGE_ENG: currency = CURRENCY_EUR; break;
			case LANGUAGE_GER: currency = CURRENCY_EUR; break;
			default: currency = -1;
		}
		
		return currency;
	}
	
	public boolean getLogEnabled()
	{
		return this.logEnabled;
	}
	
	/**
	 * Updates the field first, then saves it at once with commit().
	 */
	public void setLogEnabled(boolean enabled)
	{
		this.logEnabled = enabled;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefs.edit().putBoolean(PROPERTY_LOG_ENABLED, this.logEnabled).commit();
	}
}
