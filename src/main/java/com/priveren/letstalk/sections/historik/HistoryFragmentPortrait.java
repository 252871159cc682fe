/*
 * Shows the whole mood history as a list in portrait, rebuilding the MoodListAdapter from all
 * stored mood data on each resume so changes made elsewhere appear. A tooltip dialog is built once
 * per instance. It opens while fewer than three closes are counted under "numChartTooltips", it is
 * not already showing and the history flag is unset. Back replaces this screen with the dashboard.
 */
package com.priveren.letstalk.sections.historik;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.DashboardFragment;
import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;

public class HistoryFragmentPortrait extends MyMoodFragment  {

	private ListView listView;
	private ArrayList<MoodData> moodList;
	private MoodListAdapter adapter;
	/** The dialog with a tooltip that is displayed at the first launch */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_history_portrait, container, false);

		listView = (ListView) rootView.findViewById(R.id.lvMoodList);

		// The close button adds one to the stored count before dismissing, and the count limits
		// later showings.
		if (dialog == null) {
			dialog = new Dialog(getActivity());

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.history_tooltip);
			TextView text = (TextView) dialog.findViewById(R.id.txtTipText);
			text.setText(MyMoodApplication.getString("tooltipHistory"));
			text.setTypeface(MyMoodApplication.getNormalFont());
			ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//Increase number of shown tooltips
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					preferences.edit().putInt("numChartTooltips", preferences.getInt("numChartTooltips", 0)+1).commit();
					dialog.dismiss();
				}
			});
			
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Centred at the bottom, 10 dp above the edge.
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			layoutParams.y = Util.dp2px(10);
			dialog.getWindow().setAttributes(layoutParams);
		}

		//Number of shown tooltips
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int numShownTooltips = preferences.getInt("numChartTooltips", 0);
		
		// showTooltip sets the history-tooltip flag, so once set this check stays false.
		if (numShownTooltips < 3 && !dialog.isShowing() && !MyMoodApplication.isHistoryPortraitTooltipShown(getActivity())) {
			showTooltip();
		}

		navBar.hideAllButtons();
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();


		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Reloaded here rather than in onCreateView, so returning to the screen shows current
		// entries.
		moodList = MoodData.getAllMoodData(getActivity());	
		adapter = new MoodListAdapter(getActivity(), R.layout.moodlist_row, moodList);
		// The adapter gets this fragment so its rows can act through it.
		adapter.setFragment(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Webtrends
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/History/History list", "History list view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException iwpve) {
			WebtrendsDataCollector.getLog().e(iwpve.getMessage());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Dismissed only if open, so the dialog does not stay on screen once the fragment pauses.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean navBarOnBackButton(View v) {
		// Back always replaces this screen with a new dashboard fragment using the back animation,
		// then returns true.
		getFragmentActivity().replaceFragmentBackAnim(new DashboardFragment());
		return true;
	}

	private void showTooltip() {
		// Setting the flag first means later onCreateView calls skip the tooltip.
		MyMoodApplication.setHistoryPortraitTooltipShown(true, getActivity());
		dialog.show();
	}
}
