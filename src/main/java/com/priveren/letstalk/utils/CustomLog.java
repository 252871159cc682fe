/*
 * Wraps android.util.Log behind a single static on/off switch that starts off. Plain methods log
 * only while the switch is on and otherwise return -1 without logging. The "Force" variants always
 * log. The one-argument forms use the "My Mood" tag.
 */
package com.priveren.letstalk.utils;

import android.util.Log;

public class CustomLog
{
	private static String defaultTag = "My Mood";
	/**
	 * Starts OFF, so no plain method logs anything until turnLogOn is called.
	 */
	private static Status status = Status.OFF;
	private static enum Status
	{
		ON, OFF
	};

	public static void turnLogOn()
	{
		CustomLog.status = Status.ON;
	}

	public static void turnLogOff()
	{
		CustomLog.status = Status.OFF;
	}

	/**
	 * Returns Log's own result when logging is on, and -1 when the call was suppressed.
	 */
	public static int d(String tag, String msg)
	{
			if (CustomLog.status == Status.ON)
				return Log.d(tag, msg);
			else
				return -1;
	}

	public static int d(String msg)
	{
		return d(defaultTag, msg);
	}

	/**
	 * Ignores the switch entirely.
	 */
	public static int dForce(String tag, String msg)
	{
		return Log.d(tag, msg);

	}

	public static int dForce(String msg)
	{
		return dForce(defaultTag, msg);

	}

	public static int e(String tag, String msg, Throwable tr)
	{
			if (CustomLog.status == Status.ON)
				return Log.e(tag, msg, tr);
			else
				return -1;
	}

	public static int eForce(String tag, String msg, Throwable tr)
	{
			return Log.e(tag, msg, tr);
	}

	public static int e(String tag, String msg)
	{
			if (CustomLog.status == Status.ON)
				return Log.e(tag, msg);
			else
				return -1;
	}

	public static int eForce(String tag, String msg)
	{
			return Log.e(tag, msg);
	}

	public static int i(String tag, String msg)
	{

			if (CustomLog.status == Status.ON)
				return Log.i(tag, msg);
			else
				return -1;
	}

	public static int iForce(String tag, String msg)
	{
			return Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr)
	{
			if (CustomLog.status == Status.ON)
				return Log.i(tag, msg, tr);
			else
				return -1;
	}

	public static int iForce(String tag, String msg, Throwable tr)
	{
			return Log.i(tag, msg, tr);
	}

}
