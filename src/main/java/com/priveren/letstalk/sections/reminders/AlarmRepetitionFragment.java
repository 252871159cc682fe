/*
 * Shows the seven repetition options as a checkable list for one alarm. The checked flags are
 * taken from the alarm when the view is built. After every tap, all seven flags are copied from
 * the adapter back into the alarm. Without an alarm there is no adapter, and taps do nothing.
 */
package com.priveren.letstalk.sections.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class AlarmRepetitionFragment extends MyMoodFragment {

	private AlarmData alarmData;
	private RepetitionAdapter listAdapter;
	
	private String[] repetitionOptions;
	/**
	 * Flags from alarmData.getCheckedDays, indexed like repetitionOptions: entry i belongs to
	 * label i, for i from 0 to 6.
	 */
	private boolean[] repetitionOptionsChecked;
	
	private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (alarmData != null) {
				// The adapter updates the tapped row's flag; then every day 0–6 is rewritten from
				// it. For example, tapping row 2 rewrites all seven days, with only day 2 changed.
				listAdapter.setChecked(position);
				
				for (int i = 0; i < 7; i++) {
					alarmData.checkDay(i, listAdapter.getChecked(i));
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_reminder_repetition,
				container, false);

		ListView lv = (ListView) view
				.findViewById(R.id.listReminderRepetition);

		// Exactly seven labels are requested, matching the seven rows and the 0–6 loop in the
		// click listener.
		repetitionOptions = MyMoodApplication.getStringArray("repetition", 7);

		// Without an alarm, listAdapter stays null, so the list is given no adapter and shows no
		// rows.
		if (alarmData != null)
		{
			repetitionOptionsChecked = alarmData.getCheckedDays();
			this.listAdapter = new RepetitionAdapter(view.getContext(), repetitionOptions, repetitionOptionsChecked);
		}

		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(OnListItemClick);
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// **************************************
		// WEBTRENDS
		// **************************************
		try 
		{
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Alarm repetition", "Alarm repetition view", "view", null, null);		
		} 
		catch (IllegalWebtrendsParameterValueException e) 
		{
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	public static AlarmRepetitionFragment newInstance(AlarmData alarmData) {
		AlarmRepetitionFragment f = new AlarmRepetitionFragment();
		f.alarmData = alarmData;		
		return f;
	}
}
