package com.priveren.letstalk.splash;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

/**
 * Fragment displayed when users decline the disclaimer
 *
 */
public class DisclaimerDeclinedFragment extends MyMoodFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// navBar is used below, so the superclass call must run first.
		super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout layout = new RelativeLayout((getActivity()));
		layout.setBackgroundResource(R.drawable.background_repeteable);
		
		TextView tv = new TextView(getActivity());
		tv.setText(MyMoodApplication.getString("disclaimerDeclined"));
		tv.setTextColor(Color.BLACK);
		Typeface face = MyMoodApplication.getNormalFont();
		tv.setTypeface(face);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv.setLayoutParams(params);
		tv.setPadding(20, 20, 20, 20);
		layout.addView(tv);
		// Hides every button before showing Close; the change takes effect only after
		// commitButtonTransitions.
		navBar.hideAllButtons();
		navBar.showCloseButton(true);
		navBar.commitButtonTransitions();		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Disclaimer/Disclaimer declined", "Disclaimer declined view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException exception) {
        	WebtrendsDataCollector.getLog().e(exception.getMessage());        	
        }		
	}

	@Override
	public boolean navBarOnCloseButton(View v) {
		// Go back to Disclaimer activity.
		Intent i = new Intent(getActivity(), DisclaimerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		getActivity().finish();
		return true;
	}

}
