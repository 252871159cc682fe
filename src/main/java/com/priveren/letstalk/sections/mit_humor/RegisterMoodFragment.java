/*
 * Edits one day's mood entry held in a MoodData. The arrows move the date, the pick button opens
 * PickMoodFragment, the note button opens EnterMoodNoteFragment, and save stores the entry,
 * increments a saved-count preference and leaves by one of three routes. The entry comes from the
 * "mood_data" argument when the fragment is started from a list; otherwise a new MoodData is used,
 * and loadForDay runs while its _id is negative. Labels are refreshed in onResume, so a mood
 * picked in PickMoodFragment shows on return, and a tooltip dialog appears when saving without a
 * mood.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.sections.historik.HistoryFragmentPortrait;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.Calendar;
import java.util.Locale;

public class RegisterMoodFragment extends MyMoodFragment {
	Button btnPickMood;
	ImageButton btnDatePickerAroowLeft, btnDatePickerAroowRight;
	ImageButton btnNote;

	ImageView imgDisabledArrowRight;
	ImageView imageDatePickerBackground;

	RelativeLayout rootLayout;
	TextView textDate;
	/**
	 * These two flags choose where save leaves to. They are set only from the arguments, and both
	 * default to false.
	 */
	boolean isStartedFromList;
	boolean isStartedFromAlarm;
	
	private Button btnSave;
	
	/**
	 * Shared with the pick and note fragments by parceling it into their arguments; a mood from 1
	 * to 7 counts as chosen.
	 */
	MoodData data;
	

	//Dialog stuff
	private Dialog dialog;
	
	public RegisterMoodFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View contentView = inflater.inflate(R.layout.fragment_register_mood,
				container, false);
		CustomLog.d("My Mood", "RegisterMoodFragment onCreateView()");

		navBar.showBackButton(true);
		navBar.commitButtonTransitions();
		
		// Evaluate parameters
		if (getArguments() != null) {
			// init values from the bundle
			this.isStartedFromList = getArguments().getBoolean("isStartedFromList", false);
			this.isStartedFromAlarm = getArguments().getBoolean("isStartedFromAlarm", false);
			
			if (this.isStartedFromList) {
				// "mood_data" is read only when "isStartedFromList" is true; without it a blank
				// MoodData is created below.
				data = getArguments().getParcelable("mood_data");
			}
		}
		
		if (data == null)
			data = new MoodData(); 
  
		
		if (data._id < 0) {
			data.loadForDay(getActivity());  
		}
		
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rootLayout);

		btnDatePickerAroowLeft = (ImageButton) contentView
				.findViewById(R.id.btnDatePickerAroowLeft);
		btnDatePickerAroowRight = (ImageButton) contentView
				.findViewById(R.id.btnDatePickerAroowRight);
		textDate = (TextView) contentView.findViewById(R.id.textDate);
		btnNote = (ImageButton) contentView.findViewById(R.id.btnNote);
		imgDisabledArrowRight = (ImageView) contentView.findViewById(R.id.imgDisabledArrowRight);
		imageDatePickerBackground = (ImageView) contentView.findViewById(R.id.imgDatePickerBg);
		// Width is screenWidth*2/14 minus screenWidth/19, each part truncated: on a 1080 px screen
		// that is 154 - 56 = 98 px. Height is the picker background's intrinsic height, and the
		// view is pinned to that background's right and bottom edges.
		RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams((int) (Util.getScreenWidth() * 2f / 14f) - (int) (Util.getScreenWidth() / 19f), imageDatePickerBackground.getBackground().getIntrinsicHeight());
		prms.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imgDatePickerBg);
		prms.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imgDatePickerBg);
		prms.rightMargin = 0;
			
		imgDisabledArrowRight.setLayoutParams(prms);
		
		textDate.setText(formatDate(data.calendar));
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans.ttf"); 
		textDate.setTypeface(face);
		
		// When the entry's date is today, the right arrow is disabled and the disabled-arrow image
		// is shown instead; updateControls repeats this after every date change.
		btnDatePickerAroowRight.setEnabled(!DateUtils.isToday(data.calendar.getTimeInMillis()));
		imgDisabledArrowRight.setVisibility(  DateUtils.isToday(data.calendar.getTimeInMillis())?View.VISIBLE:View.GONE);
		
		btnDatePickerAroowLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data.decreaseDate(getActivity());
				// updateControls rewrites the date text, arrow state and mood label from data
				// after the date moves.
				updateControls();
			}
		});

		btnDatePickerAroowRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data.increaseDate(getActivity());
				updateControls();
			}
		});

		btnNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomLog.d("My Mood", "open note view pos = " + data.posNote );
				EnterMoodNoteFragment fr = EnterMoodNoteFragment.newInstance(data);
				getFragmentActivity().pushFragment(fr);
			}
		});
		
		ViewTreeObserver vto = rootLayout.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				// The listener removes itself on the first layout pass and does nothing else.
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			} 
		});
		
		btnPickMood = (Button) contentView.findViewById(R.id.btnPickMood); 
		btnPickMood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PickMoodFragment pmf = new PickMoodFragment();    
				Bundle args = new Bundle();
				// The pick screen receives data in its arguments and writes the chosen mood into
				// its own moodData.
				args.putParcelable("data", data);
				pmf.setArguments(args);
				
				getFragmentActivity().pushFragment(pmf);
			}

		});

		btnSave = (Button) contentView.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only moods 1 to 7 are saved; 0 or any other value shows the tooltip instead.
				if (data.mood > 0 && data.mood < 8)
				{
					data.save(getActivity());
			    	
			    	//Sacuvaj da registrujes mood
			    	int numOfSaves = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("moodSavedNum", 0);
			    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			    	numOfSaves++;
			    	editor.putInt("moodSavedNum", numOfSaves).commit();
			    	
			    	// The alarm route wins if both flags are set. The list route returns to the
			    	// previous fragment, and the default replaces this screen with the history
			    	// view.
			    	if (isStartedFromAlarm) {
			    		getActivity().finish();
			    	} else if (isStartedFromList) {
						getFragmentActivity().popFragment();
					
					} else {
						getFragmentActivity().replaceFragment(new HistoryFragmentPortrait());
					}		
				}
				else {
					showTooltip();
				} 
			}

		});
		
		// Built only while dialog is null, so one dialog serves every view this fragment instance
		// creates.
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			dialog.setContentView(R.layout.tooltip_dialog);
			 
			RelativeLayout rl = (RelativeLayout)dialog.findViewById(R.id.dialogLayout);
			TextView text = (TextView)dialog.findViewById(R.id.txtTipText);  
			text.setText(MyMoodApplication.getSpanned("tooltipRegisterMod")); 
			text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans.ttf"));
			text.setGravity(Gravity.CENTER);
			
			ImageView imgClose = (ImageView)dialog.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss(); 
				}
			});
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			rl.setLayoutParams(params);
			
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		    
			wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM ;   
			// With BOTTOM gravity, y is the offset up from the bottom edge, 20dp here.
			wmlp.y = Util.dp2px(20);
			
		    dialog.getWindow().setAttributes(wmlp);
		}
		
		// Both buttons start disabled; onResume re-enables them 700 ms after each resume.
		btnNote.setEnabled(false);
		btnPickMood.setEnabled(false);
		return contentView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		initStrings();
		
		try {
	    	 WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Register mood/Register mood", "Register mood view", "view", null, null);
	    } catch (IllegalWebtrendsParameterValueException e) {
	    	WebtrendsDataCollector.getLog().e(e.getMessage());
	    }
		
		// buttons are re-enabled after a short delay
		btnNote.setEnabled(false);
		btnPickMood.setEnabled(false);
		Handler handler = new Handler();
		// The delayed runnable touches the buttons from this view, so onCreateView must have run
		// before the timer fires.
		handler.postDelayed(new Runnable () {
			@Override
			public void run() {
				btnNote.setEnabled(true);
				btnPickMood.setEnabled(true);
			}
		}, 700);
	}
	
	/**
	 * Relies on rootLayout, btnSave, btnPickMood and data having been set in onCreateView, and is
	 * called from onResume for that reason.
	 */
	public void initStrings() { 
		Typeface face = MyMoodApplication.getNormalFont();
		
		TextView textNote = (TextView) rootLayout.findViewById(R.id.textNote);
		textNote.setText(MyMoodApplication.getSpanned("moodNoteText")); 
		textNote.setTypeface(face);
		
		TextView textSelectMood = (TextView) rootLayout.findViewById(R.id.textSelectMood);
		textSelectMood.setText(MyMoodApplication.getSpanned("moodSelect"));
		textSelectMood.setTypeface(face);
		
		btnSave.setText(MyMoodApplication.getSpanned("saveMood"));
		btnSave.setTextColor(0xFFFFFFFF);
		btnSave.setTypeface(face);
		
		CustomLog.d("Register Mood Mood = " + data.mood);
		// Shows the picked mood's text, or the "chooseMood" prompt while no valid mood is set.
		btnPickMood.setText(getMoodString(data.mood));
		btnPickMood.setTextColor(0xFFFFFFFF);
		btnPickMood.setTypeface(face);
		
	}
	
	public void updateControls() {
		textDate.setText(formatDate(data.calendar));
		
		btnDatePickerAroowRight.setEnabled(!DateUtils.isToday(data.calendar.getTimeInMillis()));
		
		imgDisabledArrowRight.setVisibility(  DateUtils.isToday(data.calendar.getTimeInMillis())?View.VISIBLE:View.GONE);
		
		btnPickMood.setText(getMoodString(data.mood));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the tooltip from staying on screen after the fragment pauses.
		if (dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * Sets "isStartedFromList", so save pops back to the list; the context parameter is not used.
	 */
	public static RegisterMoodFragment newInstance(Context context, MoodData data) {
		RegisterMoodFragment fr = new RegisterMoodFragment();
		Bundle args = new Bundle();
		args.putParcelable("mood_data", data);
		args.putBoolean("isStartedFromList", true);
		fr.setArguments(args);
		return fr;
	}
	
	protected String formatDate(Calendar calendar) {
		
		// Calendar months are 0-based, hence the +1: day 5 in Calendar month 2 formats as
		// "D.05/03/" followed by the four-digit year. Locale.US keeps the digits Western.
		return String.format(Locale.US, "D.%02d/%02d/%d",
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR));
	}

	/**
	 * Mood 3 maps to "mood_state_2", the same index PickMoodFragment uses for that row. Values
	 * outside 1 to 7 return the "chooseMood" prompt.
	 */
	private CharSequence getMoodString(int mood) {
		String ret = MyMoodApplication.getString("chooseMood");
		if (mood > 0 && mood < 8)
			ret = MyMoodApplication.getString("mood_state_" + (mood - 1));
		
		return ret;
	}
	
	//Dialog stuff

	private void showTooltip() {
		dialog.show();
	}

	@Override
	public boolean navBarOnCloseButton(View b) {
		// The close button is consumed without any action on this screen.
		return true;
	}
	
}
