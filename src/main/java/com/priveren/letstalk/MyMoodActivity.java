package com.priveren.letstalk;

import android.app.Activity;

/**
 * Base of the stand-alone screens opened over RootActivity; leaving one returns to it normally.
 */
public class MyMoodActivity extends Activity
{
	public void normalFinish()
	{
		// The result must be set before finish() for RootActivity to receive it.
		setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		normalFinish();
	}
}
