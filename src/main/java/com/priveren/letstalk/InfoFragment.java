/*
 * Shows the about screen: a bold heading and the downloaded info text rendered as HTML in a web
 * view, with a back button on the navigation bar. Each resume reports a view of the screen to the
 * analytics collector.
 */
package com.priveren.letstalk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

/**
 * About this app: a heading and the downloaded info text.
 */
public class InfoFragment extends MyMoodFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		// A clickable root view consumes touches on its empty areas instead of letting them reach
		// views behind it.
		view.setClickable(true);

		TextView textOnApp = (TextView) view.findViewById(R.id.textOnApp);
		textOnApp.setText(MyMoodApplication.getString("textOnApp"));
		textOnApp.setTypeface(MyMoodApplication.getBoldFont());

		WebView webViewInfo = (WebView) view.findViewById(R.id.webViewInfo);
		// Transparent so the layout's background shows behind the HTML text.
		webViewInfo.setBackgroundColor(Color.TRANSPARENT);
		webViewInfo.loadDataWithBaseURL("", MyMoodApplication.getString("infoText"), "text/html", "UTF-8", "");

		navBar.showBackButton(true);
		navBar.commitButtonTransitions();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Info", "Info view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
}
