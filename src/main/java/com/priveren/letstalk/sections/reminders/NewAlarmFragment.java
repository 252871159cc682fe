/*
 * Edits one alarm's time, repetition and description, then saves it. The alarm object comes in
 * through newInstance and is passed on to the repetition and description sub-screens. Before
 * either sub-screen opens, the wheel time is written into the alarm, and onCreateView sets the
 * wheels back from it when the view is rebuilt. onResume fills the labels from the alarm and picks
 * the medicine or mood background icon by its class. Save stores and schedules the alarm, and for
 * medicine alarms it recomputes whether all of today's medicines were taken.
 */
package com.priveren.letstalk.sections.reminders;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.controls.wheel_hour_picker.NumericWheelAdapter;
import com.priveren.letstalk.controls.wheel_hour_picker.OnWheelChangedListener;
import com.priveren.letstalk.controls.wheel_hour_picker.OnWheelClickedListener;
import com.priveren.letstalk.controls.wheel_hour_picker.OnWheelScrollListener;
import com.priveren.letstalk.controls.wheel_hour_picker.WheelView;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.utils.DBHelper;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.Calendar;

public class NewAlarmFragment extends MyMoodFragment{
	/**
	 * Set only through newInstance; onCreateView, initStrings and the save handler check it for
	 * null.
	 */
	private AlarmData alarmData;
	private WheelView hours;
	private WheelView mins;
	private TextView textRepetition;
	private TextView textDescription;
	private boolean timeScrolled = false;
	/**
	 * Lets the global-layout callback size the two vertical lines once per created view; it is
	 * reset in onCreateView, so a rebuilt view is sized again.
	 */
	private boolean layoutSet = false;
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_new_alarm, container, false);
		
		layoutSet = false;
		
		RelativeLayout trRepetition = (RelativeLayout) view.findViewById(R.id.tableRowRepeat);
        trRepetition.setOnClickListener(new View.OnClickListener() {
   		 public void onClick(View view) {
   			// Stores the wheel time as hour:minute without padding, so 7 and 5 give "7:5", and the
   			// choice survives while the sub-screen is shown and the view is rebuilt.
   			alarmData.setTime(hours.getCurrentItem() + ":" + mins.getCurrentItem());
   			AlarmRepetitionFragment fr = AlarmRepetitionFragment.newInstance(alarmData);
   			getFragmentActivity().pushFragment(fr);
   			 }
       });
       
       RelativeLayout trDescription = (RelativeLayout) view.findViewById(R.id.tableRowDescription);
       trDescription.setOnClickListener(new View.OnClickListener() {
    		 public void onClick(View view) {
    			 alarmData.setTime(hours.getCurrentItem() + ":" + mins.getCurrentItem());
    			AlarmDescriptionFragment fr = AlarmDescriptionFragment.newInstance(alarmData);
    			getFragmentActivity().pushFragment(fr);
    			 }
       });
       
       hours = (WheelView) view.findViewById(R.id.hour);
		// Item index equals the shown value because both ranges start at 0, which lets
		// setCurrentItem take the stored hour and minute directly.
		NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(getActivity(), 0, 23);
		hours.setViewAdapter(hoursAdapter);
		
		mins = (WheelView) view.findViewById(R.id.mins);
		// The "%02d" format shows minute 5 as "05".
		NumericWheelAdapter minutesAdapter = new NumericWheelAdapter(getActivity(), 0, 59, "%02d");
		mins.setViewAdapter(minutesAdapter);
		
		
		// Only the minutes wheel wraps from 59 back to 0; the hours wheel stops at 0 and 23.
		mins.setCyclic(true);

		// Changing listener
		
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// Clicking listener
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		
		hours.addClickingListener(click);
		mins.addClickingListener(click);
		
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
			}
		};
		
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
		
		textDescription = (TextView) view.findViewById(R.id.textDescription);
		textRepetition = (TextView) view.findViewById(R.id.textRepetition);
		
		// Restores the alarm's hour and minute, including a time written just before a sub-screen
		// was opened.
		if(alarmData != null){
			hours.setCurrentItem(alarmData.getHours());
			mins.setCurrentItem(alarmData.getMinutes());
		}
		
		navBar.showCancelButton(true);
		navBar.showSaveButton(true);
		navBar.commitButtonTransitions();
		
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @SuppressWarnings("deprecation")
		    @Override 
		    public void onGlobalLayout() { 
		    	// Row heights are known only after layout, so the lines are sized here: each is 1
		    	// dp wide and as tall as the description row, pinned to the top-left and top-right
		    	// corners. The listener stays registered and fires again on later layout passes,
		    	// which this flag turns into no-ops.
		    	if(!layoutSet){
			    	RelativeLayout.LayoutParams verticalLine3Params = new RelativeLayout.LayoutParams(Util.dp2px(1), getView().findViewById(R.id.tableRowDescription).getHeight());
			    	verticalLine3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    	verticalLine3Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    	getView().findViewById(R.id.verticalLine3).setLayoutParams(verticalLine3Params);
			    	
			    	RelativeLayout.LayoutParams verticalLine4Params = new RelativeLayout.LayoutParams(Util.dp2px(1), getView().findViewById(R.id.tableRowDescription).getHeight());
			    	verticalLine4Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    	verticalLine4Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    	getView().findViewById(R.id.verticalLine4).setLayoutParams(verticalLine4Params);
			    	
			    	layoutSet = true;
			    	getView().invalidate();
		    	}
		    } 
		}); 
		
		return view;		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initStrings();
		// Exact class comparison: only a MedicineAlarm itself shows the medicine icon, and every
		// other AlarmData type shows the reminder icon.
		if(alarmData.getClass().equals(MedicineAlarm.class)){
			getView().findViewById(R.id.imgMedBackgroundIcon).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.imgReminderBackgroundIcon).setVisibility(View.INVISIBLE);
		}
		else{
			getView().findViewById(R.id.imgMedBackgroundIcon).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.imgReminderBackgroundIcon).setVisibility(View.VISIBLE);
		}
		
		try {
			String viewName="New mood reminder";
			if(alarmData.getClass().getSimpleName().equals("MedicineAlarm")){
				viewName = "New medicine reminder";
			}
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/" + viewName, viewName + " view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	/**
	 * Sets the localized labels and the two value texts; without an alarm, repetition shows the
	 * "daily" string and description shows the "humorReminder" string.
	 */
	public void initStrings(){
		TextView repeatLabel = (TextView)getView().findViewById(R.id.editText1);
		repeatLabel.setText(MyMoodApplication.getSpanned("repeat"));
		repeatLabel.setTypeface(MyMoodApplication.getNormalFont());
		String strRep = "";
		if(alarmData != null){
			strRep = alarmData.getFormatedRepetition();
		}
		else{
			strRep = MyMoodApplication.getSpanned("daily").toString();
		}
		textRepetition.setText(strRep);
		textRepetition.setTextColor(Color.BLACK);
		textRepetition.setTypeface(MyMoodApplication.getNormalFont());
		
		TextView descriptionLabel = (TextView) getView().findViewById(R.id.editText2);
		descriptionLabel.setText(MyMoodApplication.getSpanned("description"));
		descriptionLabel.setTypeface(MyMoodApplication.getNormalFont());
		
		String text;
		if(alarmData != null){
			text = alarmData.getText();
		}
		else{
			text = MyMoodApplication.getSpanned("humorReminder").toString();			
		}
			
		// Descriptions over 17 characters are cut to their first 17 plus "...", so a 25-character
		// text shows as 20 characters.
		if(text.length() > 17)
			text = text.substring(0, 17) + "...";
		
		textDescription.setText(text);
		textDescription.setTextColor(Color.BLACK);
		textDescription.setTypeface(MyMoodApplication.getNormalFont());
	
	}

	/**
	 * Hands over the alarm to edit; the fragment writes its changes into this same object.
	 */
	public static NewAlarmFragment newInstance(AlarmData alarmData){
		NewAlarmFragment fr = new NewAlarmFragment();
		fr.alarmData = alarmData;
		return fr;
	}

	
	@Override
	public boolean navBarOnSaveButton(View v) {
		if(alarmData != null){
			// The time is written before save, so both the stored and the scheduled alarm use the
			// wheel values.
			alarmData.setTime(hours.getCurrentItem() + ":" + mins.getCurrentItem());
			alarmData.save(getActivity());
			AlarmUtils.setAlarm(getActivity(), alarmData);
			if(alarmData.getClass().getSimpleName().equals("MedicineAlarm")){
				MoodData moodData = new MoodData();
				moodData.loadForDay(getActivity());
				DBHelper db=new DBHelper(getActivity().getApplicationContext());
				// medicineTaken becomes true only when today's medicine alarm count equals the
				// taken count: 3 alarms and 3 taken give true, while 3 and 2 give false. Today's
				// index comes from MoodData.dayToIndex on the calendar weekday.
				int numOfAlarms = db.getNumOfMedicineAlarms(MoodData.dayToIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
				int numOfMedicinesTaken = db.numOfTakenMedicines();
				moodData.medicineTaken = (numOfAlarms == numOfMedicinesTaken) ? true :false;
				// The recomputed flag is stored only when the loaded day entry's _id is not -1.
				if(moodData._id != -1){
					moodData.save(getActivity());
				}
			}
		}
	
		// The screen is left even when there is no alarm to save, and the method returns true in
		// every case.
		getFragmentActivity().popFragment();
		return true;
	}
	
}
