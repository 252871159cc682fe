/*
 * Supplies the wheel with one centred, single-line text view per number from minValue to maxValue,
 * item index i showing minValue + i, formatted with the optional String.format pattern; blank
 * views of the same style fill rows beyond the range.
 */
package com.priveren.letstalk.controls.wheel_hour_picker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter showing the numbers minValue..maxValue, item index i being minValue + i.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	
	/**
	 * Text size in scaled pixels, applied in getTextView.
	 */
	private static final int TEXT_SIZE = 24;
	private static final int TEXT_COLOR = 0xFF101010;
	
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private final List<DataSetObserver> observers = new LinkedList<DataSetObserver>();
	
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}
	
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}
	
	public int getItemsCount() {
		// Both ends count: minValue 0 and maxValue 23 give 24 items.
		return maxValue - minValue + 1;
	}
	
	public View getItem(int index, View convertView, ViewGroup parent) {
		int value = minValue + index;
		TextView view = getTextView(convertView);
		// With a pattern such as "%02d", index 5 of a wheel starting at 0 shows "05"; without one
		// it shows "5".
		view.setText(format != null ? String.format(format, value) : Integer.toString(value));
		return view;
	}
	
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}
	
	private TextView getTextView(View convertView) {
		// A recycled view is reused only when it is a TextView; anything else, including null,
		// gets a new view in the wheel's text style.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setTextColor(TEXT_COLOR);
		view.setLines(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
	
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
