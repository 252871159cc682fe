/*
 * Lets the user edit the text of one alarm in a single field, with a clear button that is visible
 * only while the trimmed text is non-empty. The alarm is handed in through newInstance. Its text
 * is loaded into the field on every onResume and written back on every onPause, so edits survive
 * only through that pair of calls. The soft keyboard is toggled on resume and hidden on pause.
 */
package com.priveren.letstalk.sections.reminders;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class AlarmDescriptionFragment extends MyMoodFragment 
{
	/**
	 * Set only by newInstance. When null, the field shows the default reminder string and edits
	 * are not saved anywhere.
	 */
	private AlarmData alarmData;
	private EditText textDescription;
	private ImageButton btnClear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_reminder_description, container, false);

		textDescription = (EditText) view.findViewById(R.id.textReminderDescription);
		// Keeps the clear button's visibility in step with every edit, including edits made with
		// setText.
		textDescription.addTextChangedListener(new MyTextWatcher());

		btnClear = (ImageButton) view.findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmDescriptionFragment.this.textDescription.setText("");
				AlarmDescriptionFragment.this.btnClear.setVisibility(View.GONE);
			}
		});
		
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Overwrites the field from alarmData on each resume. Text typed before a pause comes back
		// only because onPause copied it into alarmData.
		initStrings();
		
		// toggle the soft keyboard
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flips the keyboard's current state so it is shown as the field takes focus; onPause
		// hides it again with hideSoftInputFromWindow.
		inputMgr.toggleSoftInput(0,
		                           InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Sets the button's initial state after initStrings has filled the field. Whitespace-only
		// text such as "   " trims to length 0, so the button is hidden.
		if (textDescription.getText().toString().trim().length() == 0)
		{
			btnClear.setVisibility(View.GONE);
		}
		else
		{
			btnClear.setVisibility(View.VISIBLE);
		}
		
		textDescription.requestFocus();
		
		// **************************************
		// WEBTRENDS
		// **************************************
		try 
		{
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Alarm description", "Alarm description view", "view", null, null);		
		} 
		catch (IllegalWebtrendsParameterValueException e) 
		{
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	public void initStrings()
	{
		// The field's content comes from the alarm if there is one, otherwise from the localized
		// "humorReminder" string.
		textDescription.setText(alarmData != null ? alarmData.getText() : 
			MyMoodApplication.getString("humorReminder"));
		textDescription.setTextColor(Color.BLACK);
		textDescription.setTypeface(MyMoodApplication.getNormalFont());
	}
	
	public static AlarmDescriptionFragment newInstance(AlarmData alarmData) {
		AlarmDescriptionFragment f = new AlarmDescriptionFragment();
		f.alarmData = alarmData;
		
		return f;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Saves the field's current text into the alarm before the keyboard is hidden. There is no
		// save when no alarm was given.
		if (alarmData != null) alarmData.setText(textDescription.getText().toString());
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textDescription.getWindowToken(), 0);
	}
	
	/**
	 * Only afterTextChanged does work. It applies the same trimmed-length rule as onResume, so the
	 * button shows exactly when the text has a non-space character.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (AlarmDescriptionFragment.this.textDescription.getText().toString().trim().length() == 0)
			{
				AlarmDescriptionFragment.this.btnClear.setVisibility(View.GONE);				
			}
			else
			{
				AlarmDescriptionFragment.this.btnClear.setVisibility(View.VISIBLE);	
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}		
	}
}
