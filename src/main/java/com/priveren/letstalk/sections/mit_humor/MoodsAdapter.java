/*
 * Renders each MoodItem as a single text row whose height equals the intrinsic height of the mood
 * selection drawable. A selected item gets that drawable as its background with white text, and
 * any other item gets a transparent background with black text. The owning list changes the items'
 * selected flags and then calls notifyDataSetChanged, which rebuilds the rows through getView.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class MoodsAdapter extends ArrayAdapter<MoodItem> {

	public MoodsAdapter(Context ctx, ArrayList<MoodItem> data) {
		super(ctx, R.layout.list_row_mindfulness, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Typeface face = MyMoodApplication.getNormalFont();

		View rowView = inflater
				.inflate(R.layout.list_row_mood, parent, false);
		TextView textMood = (TextView) rowView.findViewById(R.id.textMood);
		
		// row height follows the selection background drawable
		Drawable bg = getContext().getResources().getDrawable(R.drawable.mood_diary_select_mood);
		int h = bg.getIntrinsicHeight();
		android.widget.AbsListView.LayoutParams rowlayoutParams = new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, h);
		rowView.setLayoutParams(rowlayoutParams);
		
		textMood.setTypeface(face);
		textMood.setText(getItem(position).getText());
		// Selection is read from the item on every call, so a row only changes its look after the
		// adapter is notified that its data changed.
		if (getItem(position).isSelected() == true) {
			rowView.setBackgroundResource(R.drawable.mood_diary_select_mood);
			textMood.setTextColor(0xFFFFFFFF);
		} else {
			rowView.setBackgroundColor(0x00000000);
			textMood.setTextColor(0xFF000000);
		}
		// Left padding is 20dp and the other three sides are 5dp, each passed through Util.dp2px
		// on every row.
		textMood.setPadding(Util.dp2px(20), Util.dp2px(5), Util.dp2px(5), Util.dp2px(5));
		return rowView;
	}
	 
}
