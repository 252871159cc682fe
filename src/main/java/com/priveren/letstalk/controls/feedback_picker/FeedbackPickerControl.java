/*
 * Builds a horizontally scrolling row of numbered labels, one per value from minValue to minValue
 * + count - 1, and hands the gestures to a HorizontalItemPickerScrollView. The scroll view reports
 * focus and selection by zero-based index through the HorizontalItemPickerListener callbacks, and
 * this control repaints the labels so only that index is white. Values and indices convert by
 * adding or subtracting minValue. Side padding is set after the first layout pass, once the scroll
 * view has a width, so the first and last labels can reach the middle.
 */
package com.priveren.letstalk.controls.feedback_picker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class FeedbackPickerControl extends RelativeLayout implements HorizontalItemPickerListener {
	
	private TextView note;
	
	private int minValue = 1;
	private int count = 5;
	
	/**
	 * Label width in dp; converted to px it is also the scroll view's item width, which keeps
	 * scroll offsets and label positions in step.
	 */
	private static final int TextViewWidth = 43;
	
	static final int selectedHourColor = 0xFFFFFFFF;
	static final int defaultHourColor = 0xFF888888;
	ArrayList<TextView> textHoursArray;
	HorizontalItemPickerScrollView  hoursPickerScrollView;
	LinearLayout innerLayout;
	
	public FeedbackPickerControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feedback_picker_control, this, true);
        
        init();
	}
	
	public FeedbackPickerControl(Context context, int defStyle) {
		this(context, null, defStyle);
	}
	
	public FeedbackPickerControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Rebuilds everything from minValue and count, which is why setInterval calls it again;
	 * removeAllViews drops labels from an earlier call first.
	 */
	public void init() {
    	
		textHoursArray = new ArrayList<TextView>(count);
		
		innerLayout = (LinearLayout) findViewById(R.id.innerLayout);
		
		innerLayout.removeAllViews();
		
		// Example: minValue 1 and count 5 give labels 1 to 5 at indices 0 to 4.
		for (int i = minValue; i < minValue + count; i++) {
			TextView textHour = new TextView(getContext());
	       	textHour.setGravity(Gravity.CENTER);
	       	textHour.setTextColor(defaultHourColor);
	       	textHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dp2px(10));
	       	textHour.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSans-Bold.ttf"));
	       	textHour.setLayoutParams(new LayoutParams(Util.dp2px(TextViewWidth), LayoutParams.WRAP_CONTENT));
	       	textHour.setText("" + i);
	       	textHoursArray.add(textHour);
	       	innerLayout.addView(textHour);
		}
    	
       	innerLayout.requestLayout();
	
		hoursPickerScrollView = (HorizontalItemPickerScrollView) findViewById(R.id.scrollView);
		hoursPickerScrollView.setItemWidth(Util.dp2px(TextViewWidth));
		hoursPickerScrollView.setMaxItem(count);
		hoursPickerScrollView.setFlingEnabled(true);
		hoursPickerScrollView.setHScrollItemPickeListener(this);
        
       	// Hack to get padding worked out and set when width of scroll view is known
       	
		ViewTreeObserver vto = hoursPickerScrollView.getViewTreeObserver(); 
    	
		// The scroll view's width is 0 until layout, so padding waits for this listener, which
		// runs once and removes itself; each init call registers a new one.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			
			@Override 
			public void onGlobalLayout() { 
				
				FeedbackPickerControl.this.setPadding();
				hoursPickerScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} 
		}); 
		
	}
	
	public void setPadding() {
		
        // Example: a 300 px wide scroll view at density 1 gives (300 - 53) / 2 = 123 px of padding
        // on each side.
        int padding = (hoursPickerScrollView.getWidth() - Util.dp2px(TextViewWidth + 10)) / 2;
        
        CustomLog.d("setPadding() width =  " + hoursPickerScrollView.getWidth() + " padding = " + padding);
        
        innerLayout.setPadding(padding, innerLayout.getPaddingTop(), padding, innerLayout.getPaddingBottom());
		
	}
	
	public void setHours(int value) {
		
		CustomLog.d("setHours() " + value + " (minValue = " + minValue + ")");
		
		// Example: minValue 1 and value 3 scroll to index 2; out-of-range values are clamped by
		// scrollToItem.
		hoursPickerScrollView.scrollToItem(value - minValue);
	}

	// Set the hours, leaving every item in the default colour
	public void setHoursViewOnly(int value) {
		
		// scrollToItem calls onItemSelected synchronously when the index changes, which whitens
		// the chosen label, so the loop below must run after it to undo that highlight.
		hoursPickerScrollView.scrollToItem(value - minValue);

	   	for (int i = 0;i < count; i++) {
   			TextView textHour = textHoursArray.get(i);
   			textHour.setTextColor(defaultHourColor);
	   	}
		
	} 
	
	public int getHours() {
		
		// activeItem is -1 until the first scrollToItem, so before any selection this returns
		// minValue - 1.
		return hoursPickerScrollView.getActiveItem() + minValue;
		
	}
	
	/**
	 * Repaints all count labels rather than just the old and new ones; the note shows newItemIndex
	 * + 1, the one-based position, not the value.
	 */
	@Override
	public void onItemSelected(int oldItemIndex, int newItemIndex) {
		CustomLog.d("My Mood", "onItemSelected() " + oldItemIndex + " -> " + newItemIndex);
		
	   	for (int i = 0;i < count; i++) {
   			TextView textHour = textHoursArray.get(i);
   			textHour.setTextColor(i == newItemIndex ? selectedHourColor : defaultHourColor);
	   	}
		
		if (note != null) {
			Typeface font = MyMoodApplication.getNormalFont();
			note.setTypeface(font);
			note.setText(Integer.toString(newItemIndex + 1) + ". some mood text here.");
		}
		
	}
	
	/**
	 * Same repaint as onItemSelected, sent while a drag passes over labels so the highlight
	 * follows the finger.
	 */
	@Override
	public void onItemFocused(int oldItemIndex, int newItemIndex) {
		CustomLog.d("My Mood", "onItemFocused() " + oldItemIndex + " -> " + newItemIndex);
		
	   	for (int i = 0;i < count; i++) {
   			TextView textHour = textHoursArray.get(i);
   			textHour.setTextColor(i == newItemIndex ? selectedHourColor : defaultHourColor);
	   	}
		
		if (note != null) {
			Typeface font = MyMoodApplication.getNormalFont();
			note.setTypeface(font);
			note.setText(Integer.toString(newItemIndex + 1) + ". some mood text here.");
		}
		
	}

	/**
	 * The scroll view's activeItem is not reset here, so getHours combines the old index with the
	 * new minValue until the next scrollToItem.
	 */
	public void setInterval(int minValue, int count) {
		this.minValue = minValue;
		this.count = count;
		
		init();
	}
	
}
