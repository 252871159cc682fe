/*
 * Builds the home screen from its layout: each tile label gets its downloaded text and the normal
 * font, tiles of retired sections are hidden, and the navigation bar shows the info and intro
 * buttons. Each resume reports a view of the screen to the analytics collector.
 */
package com.priveren.letstalk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

/**
 * The home screen: one tile for each section. The tiles call RootActivity's open methods from the
 * layout; a section retired in the app settings has no tile.
 */
public class DashboardFragment extends MyMoodFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base call fetches the navigation bar into navBar and resets its buttons, so it must
		// run before navBar is used below.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

		Typeface face = MyMoodApplication.getNormalFont();
		// The two arrays are parallel: the view at labels[i] shows the text stored under keys[i],
		// so a new tile needs an entry at the same position in both.
		int[] labels = { R.id.textQA, R.id.textQuestions, R.id.textRegisterYourMood, R.id.textHistory, R.id.textPamindelse, R.id.textTipsAndTricks };
		String[] keys = { "textQA", "textQuestions", "textRegisterYourMood", "textHistory", "textPamindelse", "textTipsAndTricks" };
		for (int i = 0; i < labels.length; i++)
		{
			TextView label = (TextView) view.findViewById(labels[i]);
			label.setText(MyMoodApplication.getString(keys[i]));
			label.setTypeface(face);
		}

		if (Util.isQARetired(getActivity()))
		{
			// INVISIBLE keeps the hidden button's space in the layout, so the remaining tiles stay
			// where they are.
			view.findViewById(R.id.btnQA).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.textQA).setVisibility(View.INVISIBLE);
		}
		if (Util.isSelfCareRetired(getActivity()))
		{
			view.findViewById(R.id.btnTipsAndTricks).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.textTipsAndTricks).setVisibility(View.INVISIBLE);
		}

		navBar.showInfoButton(true);
		navBar.showIntroLeftButton(true);
		navBar.commitButtonTransitions();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Dashboard", "Dashboard view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
}
