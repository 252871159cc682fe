/*
 * Shows the declined-disclaimer screen inside the root layout with its navigation bar, configuring
 * the analytics collector before the fragment is shown.
 */
package com.priveren.letstalk.splash;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.MyMoodFragmentActivity;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;

/**
 * Shown when the disclaimer is declined; its close button returns to the disclaimer.
 */
public class DisclaimerDeclinedActivity extends MyMoodFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
		WebtrendsConfigurator.ConfigureDC(this);
		setNavBar((ViewGroup) findViewById(R.id.navigation_bar));
		setFragment(new DisclaimerDeclinedFragment());
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through the same handler as the close button; the null stands for the tapped
		// view, which this path does not have.
		navBarOnCloseButton(null);
	}
}
