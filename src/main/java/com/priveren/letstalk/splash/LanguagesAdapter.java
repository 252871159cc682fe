package com.priveren.letstalk.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class LanguagesAdapter extends ArrayAdapter<LanguageItem>{

	public LanguagesAdapter(Context context, ArrayList<LanguageItem> data) {
		// This layout is passed only to the superclass; getView inflates list_row_language itself.
		super(context, R.layout.list_row_mindfulness, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each row is inflated again every time it is shown.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Typeface face = MyMoodApplication.getNormalFont();
		
		View rowView = inflater.inflate(R.layout.list_row_language, parent, false);
		TextView textLanguage = (TextView)rowView.findViewById(R.id.textLanguage);
		Drawable backgroundDrawable = getContext().getResources().getDrawable(R.drawable.select_country_active_overlay);
		// Each row is as tall as the selection overlay image, so selected and plain rows have the
		// same height.
		int height = backgroundDrawable.getIntrinsicHeight();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		rowView.setLayoutParams(params);
		textLanguage.setTypeface(face);
		textLanguage.setText(getItem(position).getDisplay());
		
		// Selected rows show the overlay with white text; the rest are transparent with black
		// text.
		if (getItem(position).isSelected()) {
			rowView.setBackgroundResource(R.drawable.select_country_active_overlay);
			textLanguage.setTextColor(Color.WHITE);
		} else {
			rowView.setBackgroundColor(Color.TRANSPARENT);
			textLanguage.setTextColor(Color.BLACK);
		}
		return rowView;
		
	}

}
