/*
 * Tells the user that an update is available or, when started with the "isNoConnection" extra,
 * that updating failed. In the failure case the OK button is hidden. Pressing OK stores a
 * "performUpdate" preference that SplashActivity consumes on its next resume to start a download.
 * The screen finishes itself whenever it is paused.
 */
package com.priveren.letstalk.splash;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class UpdateActivity extends Activity
{
	private TextView textUpdate;
	private TextView textUpdateTitle;
	
	private Button btnOK;
	
	/**
	 * Read from the launching intent's extras and defaults to false when no extras were passed.
	 */
	boolean isNoConnection = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		textUpdateTitle = (TextView)findViewById(R.id.textUpdateTitle);
		textUpdate = (TextView)findViewById(R.id.textUpdate);
		btnOK = (Button)findViewById(R.id.btnOK);
		
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			isNoConnection = data.getBoolean("isNoConnection", false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		textUpdateTitle.setTypeface(MyMoodApplication.getBoldFont());
		textUpdateTitle.setText(MyMoodApplication.getString("appUpdate"));
		
		textUpdate.setTypeface(MyMoodApplication.getNormalFont());
		// The texts come from MyMoodApplication's string lookup rather than Android resources, and
		// are set on each resume.
		textUpdate.setText(isNoConnection? MyMoodApplication.getString("updateError") : MyMoodApplication.getString("updateText"));
		btnOK.setText(MyMoodApplication.getString("ok"));
		btnOK.setTypeface(MyMoodApplication.getNormalFont());
		
		if (isNoConnection)
			btnOK.setVisibility(View.GONE);

		// webtrends tracking
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Update", "Update view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	
	
	/**
	 * commit writes synchronously, so the flag is already saved when SplashActivity resumes and
	 * checks for it.
	 */
	public void onButtonOKClick(View v)
	{
		setResult(SplashActivity.RESULT_PERFORM_UPDATE);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("performUpdate", true).commit();
		finish();
	}
	
	/**
	 * Leaving this screen in any way, including pressing OK or going to the background, closes it.
	 * SplashActivity then decides again in its onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		finish();
	}
}
