/*
 * Stand-in for the Webtrends analytics SDK's data collector. Nothing is sent anywhere: each event
 * is written to the log (tag "Webtrends") with its path, description, type and custom data, so a
 * run can see what would have been sent.
 */
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector
{
	private static final WebtrendsDataCollector instance = new WebtrendsDataCollector();
	private static final Logger log = new Logger();

	public static class Logger
	{
		public void d(String message)
		{
			Log.d("Webtrends", String.valueOf(message));
		}

		public void e(String message)
		{
			Log.e("Webtrends", String.valueOf(message));
		}
	}

	public static WebtrendsDataCollector getInstance()
	{
		return instance;
	}

	public static Logger getLog()
	{
		return log;
	}

	/**
	 * contentGroup is ignored by this stub and never logged; the Webtrends SDK sends it with the
	 * screen view.
	 */
	public void onScreenView(String path, String description, String type, Map<String, String> customData, String contentGroup) throws IllegalWebtrendsParameterValueException
	{
		send(path, description, type, customData);
	}

	public void onButtonClick(String path, String description, String type, Map<String, String> customData) throws IllegalWebtrendsParameterValueException
	{
		send(path, description, type, customData);
	}

	private void send(String path, String description, String type, Map<String, String> customData) throws IllegalWebtrendsParameterValueException
	{
		if (path == null || type == null)
			throw new IllegalWebtrendsParameterValueException("path and type are required");
		log.d("event " + type + " " + path + " (" + description + ") " + (customData == null ? "{}" : customData));
	}
}
