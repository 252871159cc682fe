/*
 * Lists seven moods built from the strings "mood_state_0" to "mood_state_6" and highlights the one
 * that matches moodData.mood. A tap stores the chosen mood in moodData and pops this fragment 800
 * ms later. moodData comes from the "data" parcelable argument supplied by RegisterMoodFragment.
 * onResume rebuilds the list and adapter, so onCreateView must already have set listMoods and
 * moodData.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;

public class PickMoodFragment extends MyMoodFragment {

	private ListView listMoods;
	private ArrayList<MoodItem> moods;
	private MoodsAdapter adapter;
	/**
	 * Set by the first tap and never cleared, so taps during the 800 ms delay are ignored and the
	 * close button does nothing.
	 */
	private boolean isSelected = false;
	private MoodData moodData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		
		if (getArguments() != null) {
			// init values from the bundle
			this.moodData = getArguments().getParcelable("data");
			CustomLog.d("Register Mood Mood = " + moodData.mood);
			
		}		
		
		View contentView = inflater.inflate(R.layout.fragment_pick_mood, container, false);
		 
		listMoods = (ListView) contentView.findViewById(R.id.listMoods);
		listMoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				if (!isSelected)
				{
					isSelected = true;
					
					//Prvo moramo da disable-ujemo kontrole da korisnik ne bi na vreme od 800ms uradio nista drugo
					navBar.disableAll();
					
					//selektuj odgovarajuci mood
					for (MoodItem moodItem : moods) {
						moodItem.setSelected(false);
					}
					moods.get(position).setSelected(true);
					// Positions are 0-based but moods are 1-based: tapping position 3 stores mood
					// 4, and RegisterMoodFragment treats 1 to 7 as a chosen mood.
					moodData.mood = position + 1; 
					// Redraws the rows at once so the new highlight is visible during the delay.
					adapter.notifyDataSetChanged();
					
					Handler handler = new Handler();
					// The pop runs on the handler's thread after 800 ms, after the controls have
					// been disabled and the selection drawn.
					handler.postDelayed(new Runnable () {
						@Override
						public void run() {
							getFragmentActivity().popFragment();	
						}
					}, 800);
					
				}
			}
		});
		
		navBar.hideAllButtons();
		navBar.showCloseButton(true);		
		navBar.commitButtonTransitions();
		
		return contentView;
	} 
	
 
	@Override
	public void onResume() {
		super.onResume();
		initStrings();
		
		try {
    		WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Register mood/Pick mood number", "Pick mood number view", "view", null, null);
    	} catch (IllegalWebtrendsParameterValueException e) {
    		WebtrendsDataCollector.getLog().e(e.getMessage());
    	}
		
	}
	
	private void initStrings() {
		moods = new ArrayList<MoodItem>();
		for (int i = 0; i<7; i++)
		{
			moods.add(new MoodItem(MyMoodApplication.getString("mood_state_" + i), false));
		}
		 
		// Each resume creates a fresh item list with nothing selected, and the preselection is
		// then taken from moodData.
		listMoods.setAdapter(adapter = new MoodsAdapter(getActivity(), moods));
		
		// Only moods 1 to 7 preselect a row, for example mood 7 selects index 6; 0 or any other
		// value leaves every row unselected.
		if (moodData.mood > 0 && moodData.mood < 8)
			moods.get(moodData.mood - 1).setSelected(true);

		adapter.notifyDataSetChanged();
	}


	public void setMoodData(MoodData moodData) {
		this.moodData = moodData;
	}
	
	@Override
	public boolean navBarOnCloseButton(View b) {
		// Once a mood is picked, the pending runnable pops the fragment, so close is ignored. It
		// still returns true in both cases.
		if (isSelected == false) {
			getFragmentActivity().popFragment();
		}
		return true;
	}
}
