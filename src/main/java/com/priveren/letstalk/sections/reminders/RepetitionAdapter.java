/*
 * Shows repetition labels, each with a checkbox whose state comes from a boolean array shared with
 * the caller. getView builds a fresh row per position and records its checkbox. setChecked flips
 * the stored flag, updates that checkbox and asks the list to redraw.
 */
package com.priveren.letstalk.sections.reminders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk_fr.R;

public class RepetitionAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * This is the caller's array itself, so flips made by setChecked are visible to whoever passed
	 * it in. It is indexed by the same positions as values.
	 */
	private boolean[] checks;
	CheckBox[] checkBoxArray;

	public RepetitionAdapter(Context context, String[] values, boolean[] iniciates) {
		super(context, R.layout.list_row_repetition, values);
		this.context = context;
		this.values = values;
		this.checks = iniciates;
		// There is one slot per flag, so values must not be longer than iniciates.
		checkBoxArray = new CheckBox[iniciates.length];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_row_repetition, parent, false);

		TextView textView = (TextView) rowView.findViewById(R.id.textRepetition);
		checkBoxArray[position] = (CheckBox) rowView.findViewById(R.id.checkRepetition);

		textView.setText(values[position]);
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(MyMoodApplication.getBoldFont());
		
		checkBoxArray[position].setChecked(checks[position]);

		return rowView;
	}
	
	/**
	 * getView must already have run for this position, since this writes to the checkbox recorded
	 * there.
	 */
	public void setChecked(int position){
		checks[position]=!checks[position];
		checkBoxArray[position].setChecked(checks[position]);
		notifyDataSetChanged();
	}
	
	// getters
	public boolean getChecked(int position) {
		return checks[position];
	}
}
