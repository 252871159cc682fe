/*
 * Renders the reminder menu rows in the normal font, inflating a fresh row for every call. A row's
 * text and icon depend only on its position: index 0 gets the mood reminder label and icon, and
 * every other index gets the medicine one. So the order in which RemindersFragment adds its
 * entries decides which label each entry shows.
 */
package com.priveren.letstalk.sections.reminders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.model.Reminder;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class RemindersAdapter extends ArrayAdapter<Reminder> {
	private final Context context;
	
	public RemindersAdapter(Context context, ArrayList<Reminder> data) {
		super(context, R.layout.list_row_mindfulness, data);
	
		this.context = context;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		Typeface font = MyMoodApplication.getNormalFont();
		
		View rowView = inflater.inflate(R.layout.list_row_mindfulness, parent, false);
		rowView.setPadding(0, 0, 0, 0);
		
		TextView textView = (TextView) rowView.findViewById(R.id.listItem);

		textView.setTypeface(font);
		
		ImageView imgView = (ImageView) rowView.findViewById(R.id.list_image);
		
		if(position == 0){
			textView.setText(MyMoodApplication.getString("moodListReminder"));
			imgView.setImageResource(R.drawable.reminders_li_mood_reminder);
		}
		else{
			textView.setText(MyMoodApplication.getString("medicineListReminder"));
			imgView.setImageResource(R.drawable.reminders_li_medicine_reminder);
		}

		return rowView;
	}
	
}
