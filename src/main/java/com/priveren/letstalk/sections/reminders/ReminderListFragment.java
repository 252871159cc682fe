/*
 * Lists the stored mood alarms and lets the user open, add or delete one. The list is read from
 * MoodAlarm.getAllMoodalarms in onCreateView and again in onResume, so changes saved in
 * NewAlarmFragment show on return. Tapping a row or the add button opens NewAlarmFragment for an
 * existing or a new MoodAlarm. A long press offers delete and cancel; delete cancels the scheduled
 * alarm, removes the stored record and updates the list, the empty-state layout and the add
 * button.
 */
package com.priveren.letstalk.sections.reminders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.MoodAlarm;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.LinkedList;

public class ReminderListFragment extends MyMoodFragment {
	private ListView listReminders;
	private LinkedList<AlarmData> reminders;
	private AlarmsAdapter adapter;
	/**
	 * Last alarm tapped or chosen for deletion, kept as a field between calls.
	 */
	private AlarmData reminder;
	private LinearLayout linLay;
	  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mood_alarm_list, container, false);
		
		listReminders = (ListView) view.findViewById(R.id.listReminders);
		listReminders.setOnItemClickListener(OnListItemClick);
			
		reminders = MoodAlarm.getAllMoodalarms(getActivity());
		
		adapter = new AlarmsAdapter(getActivity(), reminders);  
		listReminders.setAdapter(adapter);  
		
		listReminders.setOnCreateContextMenuListener(new  View.OnCreateContextMenuListener()
		{
			
			 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
			    {
			        // Menu items are told apart later by their title, not by these ids.
			        if(v.getId() == R.id.listReminders) 
			        {
			            menu.add(0, 0, 0, MyMoodApplication.getString("delete"));
			            menu.add(0, 1, 1, MyMoodApplication.getString("cancel"));  
			        }
			    }
			
		});
		
		if(reminders.size() == 0){
			listReminders.setVisibility(View.INVISIBLE);
		}
		else{
			listReminders.setVisibility(View.VISIBLE);
		}
		
		linLay = (LinearLayout) view.findViewById(R.id.emptyListLayout);
		// The empty-state layout is only hidden here when alarms exist; otherwise it keeps its XML
		// visibility, and onResume sets both views explicitly.
		if(reminders.size() != 0){
			linLay.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initStrings();
		// The fresh list is handed to the adapter, so rows and taps use the same, current list.
		reminders = MoodAlarm.getAllMoodalarms(getActivity());
		listReminders.setVisibility(reminders.size() == 0 ? View.INVISIBLE : View.VISIBLE);
		linLay.setVisibility(reminders.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		
		adapter.setValues(reminders);
		adapter.notifyDataSetChanged(); 
		refreshNavBar();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Mood alarm list", "Mood alarm list view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}			
	}
	
	public void initStrings(){
		TextView textHeader = (TextView) getView().findViewById(R.id.textHeader);
		textHeader.setText(MyMoodApplication.getString("moodAlarmHeader"));
		textHeader.setTextColor(Color.BLACK);
		Typeface normalFace = MyMoodApplication.getNormalFont();
		textHeader.setTypeface(normalFace);
		
		TextView textSetRem = (TextView) getView().findViewById(R.id.textSetNewReminder);
		textSetRem.setText(MyMoodApplication.getString("set_new_reminder"));
		textSetRem.setTextColor(Color.BLACK);
		textSetRem.setTypeface(normalFace);		
	}
	
	private void refreshNavBar(){
		navBar.hideAllButtons();
        navBar.showBackButton(true);
        // The add button is offered only while the list is empty, so with one alarm stored it
        // stays hidden until that alarm is deleted.
        navBar.showAddButton(reminders.size() == 0);
        navBar.commitButtonTransitions();
	}
	
	@Override
	public boolean navBarOnAddButton(View v){
	
		// A new alarm starts with the localized mood reminder text as its description.
		MoodAlarm alarmData = new MoodAlarm(MyMoodApplication.getString("humorReminder"));
		getFragmentActivity().pushFragment(NewAlarmFragment.newInstance(alarmData));		
		return true;
	}
	
	private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The position indexes reminders directly, which matches the rows because the adapter
			// was given this same list.
			reminder = reminders.get(position);
			getFragmentActivity().pushFragment(NewAlarmFragment.newInstance(reminder));
		}

	};
	
	public boolean onContextItemSelected(MenuItem item) 
    {
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Compared against the localized "delete" string; choosing cancel does nothing here.
        if(item.getTitle().equals(MyMoodApplication.getString("delete"))){
        	// The range check keeps reminders.get from throwing for a position outside the list.
        	if(info.position >= 0 && info.position < reminders.size()){
				reminder = reminders.get(info.position);		
			}
											
			if(reminder != null){
				
				// The scheduled alarm is cancelled before the stored record is deleted, and then
				// the object is removed from the list the adapter shows.
				AlarmUtils.cancelAlarm(getActivity(), reminder);
				
				reminder.delete(getActivity());
	
				reminders.remove(reminder);
		        adapter.setValues(reminders);
		        adapter.notifyDataSetChanged(); 
		        refreshNavBar();
		        
		        // Deleting the last alarm swaps the list for the empty-state layout.
		        if(reminders.size() == 0){  
		        	linLay.setVisibility(View.VISIBLE);
					listReminders.setVisibility(View.INVISIBLE);
				
			    } 
			}
        }
        
        // Returns true for every menu item, including cancel.
        return true;
    }
	
}
