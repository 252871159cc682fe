/*
 * Stand-in for the Webtrends analytics SDK's base activity: a plain Activity, since the stand-in
 * collector needs no lifecycle hooks.
 */
package com.webtrends.mobile.android;

import android.app.Activity;

public class WebtrendsActivity extends Activity
{
}
