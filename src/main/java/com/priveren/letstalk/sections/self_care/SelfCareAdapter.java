/*
 * Turns a list of SelfCareData items into list rows, choosing the row layout from each item's
 * type. Headers become a padded text strip on a divider background. Text, audio, tips and notes
 * items share one inflated layout that shows the item's list bitmap. Video items show only the
 * thumbnail resource given to the constructor. A single flag decides whether any row can be
 * clicked.
 */
package com.priveren.letstalk.sections.self_care;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class SelfCareAdapter extends ArrayAdapter<SelfCareData> {
	private final Context context;
	private final ArrayList<SelfCareData> data;
	private int videoImageThumb;
	/**
	 * This flag is returned for every position, so setEnabled switches all rows at once.
	 */
	private boolean isEnabled = true;

	public SelfCareAdapter(Context context, ArrayList<SelfCareData> data, int videoImageThumb) {
		super(context, R.layout.list_row_mindfulness, data);
		this.context = context;
		this.data = data;
		this.videoImageThumb = videoImageThumb;
	}

	@Override
	public boolean isEnabled(int position) {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each of the six types has a case, so rowView is set for every item. convertView is not
		// reused, so a new row is built on each call.
		View rowView = null;
		Typeface face = MyMoodApplication.getNormalFont();
		switch (data.get(position).getType()) { // Check the type
		case HEADER:
			rowView = new RelativeLayout(context);
			rowView.setBackgroundResource(R.drawable.header_divider);
			TextView tv = new TextView(context);
			tv.setText(data.get(position).getText());
			tv.setTypeface(face);
			tv.setTextColor(Color.BLACK);
			// The padding goes on the container, so the divider background spans the whole row
			// while the text sits inset by Util.px2dp(10) on each side.
			rowView.setPadding(Util.px2dp(10), Util.px2dp(10), Util.px2dp(10), Util.px2dp(10));
			((RelativeLayout) rowView).addView(tv);
			break;
		case TEXT:
		case AUDIO:
		case TIPS:
		case NOTES:
			rowView = inflater.inflate(R.layout.list_row_mindfulness, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.listItem);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.list_image);
			textView.setText(data.get(position).getText());
			textView.setTypeface(face);
			imageView.setImageBitmap(data.get(position).getListImageBitmap());
			break;
		case VIDEO:
			rowView = new RelativeLayout(context);
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// The thumbnail fills the row width and keeps its own height through WRAP_CONTENT.
			iv.setImageResource(videoImageThumb);
			((RelativeLayout) rowView).addView(iv);
			break;
		}

		return rowView;
	}

}
