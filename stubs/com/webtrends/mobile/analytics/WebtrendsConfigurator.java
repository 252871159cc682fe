/*
 * Stand-in for the Webtrends analytics SDK's configurator (the SDK is not available here).
 * It configures nothing: the data collector below only writes each event to the log.
 */
package com.webtrends.mobile.analytics;

import android.content.Context;

public class WebtrendsConfigurator
{
	public static void ConfigureDC(Context context)
	{
		WebtrendsDataCollector.getLog().d("configured for " + context.getClass().getName());
	}
}
