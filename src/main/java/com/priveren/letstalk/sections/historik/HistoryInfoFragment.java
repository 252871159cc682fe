/*
 * Shows a landscape info screen that lists the seven mood-state descriptions. onCreateView sets
 * the orientation from the optional isReverse argument, inflates the layout and styles the text
 * view. onResume then fills that view with localized strings, so the text is rebuilt on every
 * resume, and reports the screen view to Webtrends.
 */
package com.priveren.letstalk.sections.historik;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class HistoryInfoFragment extends MyMoodFragment {

	private TextView textMoods;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		// Stays on normal landscape when no arguments were supplied or isReverse is absent.
		boolean isReverse = false;
		if (args != null)
			isReverse = args.getBoolean("isReverse", false);
		if (isReverse)
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		View view = inflater.inflate(R.layout.fragment_history_info, container,
				false);

		textMoods = (TextView) view.findViewById(R.id.textMoods);
		textMoods.setTypeface(MyMoodApplication.getNormalFont());
		// Adds 3 dp of extra space between lines and keeps the spacing multiplier at 1.
		textMoods.setLineSpacing(Util.dp2px(3), 1);

		navBar.showCloseButton(true);
		navBar.commitButtonTransitions();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initStrings();

		try {
            WebtrendsDataCollector.getInstance().onScreenView(
                            "/Let's talk/History/Chart info", "Chart info view",
                            "view", null, null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
		
	}
	
	private void initStrings() {
		// Builds one line for each mood state, from key mood_state_0 to mood_state_6, each ending
		// in a newline, so the text has seven lines.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			builder.append(MyMoodApplication.getString("mood_state_" + i) + "\n");
		}
		textMoods.setText(builder.toString());
	}
}
