/*
 * Shows the reminders menu with a mood entry followed by a medicine entry, and routes a tap to the
 * matching list screen. RemindersAdapter labels rows by position, so the mood entry must stay
 * first for its label to match the screen it opens.
 */
package com.priveren.letstalk.sections.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.Reminder;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;

public class RemindersFragment extends MyMoodFragment {
	private ArrayList<Reminder> listOptions;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_reminders_list, container, false);
		// A clickable root keeps taps from reaching views beneath the fragment.
		view.setClickable(true);
		
		ListView listView = (ListView)view.findViewById(R.id.listReminders);
		
		listOptions = new ArrayList<Reminder>();
		
		Reminder medicine = new Reminder("medicine");
		Reminder mood = new Reminder("mood");
		
		// Mood is added first so it lands at index 0, which the adapter labels as the mood
		// reminder.
		listOptions.add(mood);
		listOptions.add(medicine);
		
		RemindersAdapter adapter = new RemindersAdapter(view.getContext(), listOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(OnListItemClick);
		
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Reminders list", "Reminders list view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}			
	}

	private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			Reminder data;
			data = listOptions.get(position);
			// Entries are matched by name: "mood" opens ReminderListFragment, and any other name
			// opens MedicinListFragment.
			if(data.getName().equals("mood")){
				getFragmentActivity().pushFragment(new ReminderListFragment());
			}
			else{
				getFragmentActivity().pushFragment(new MedicinListFragment());
			}
		}

	};
	
}
