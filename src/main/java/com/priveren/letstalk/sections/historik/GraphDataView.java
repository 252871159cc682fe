/*
 * Draws a scrollable mood chart: each mood entry in a date range becomes a dot, and a note button
 * and pill icon are added when the entry has a note or medicine. A date label goes under the dot.
 * Dot positions are handed to a GraphLinesView as connecting lines. drawGraphData must run before
 * addDates, because addDates anchors each label to the dot with the same index in imageButtons.
 * Both resizeGraph variants reload the range (7 days or about a month), clear every child view and
 * line, and redraw in that order. The shared length then sets the width of the lines view.
 */
package com.priveren.letstalk.sections.historik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragmentActivity;
import com.priveren.letstalk.sections.mit_humor.EnterMoodNoteFragment;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class GraphDataView extends RelativeLayout {

	private Context context;
	/**
	 * Entries in the current range, one per dot; its indexes match imageButtons and noteButtons.
	 */
	private ArrayList<MoodData> moodLatestList = new ArrayList<MoodData>();
	private MoodData md;
	private ArrayList<ImageView> imageButtons = new ArrayList<ImageView>();
	private ArrayList<ImageView> noteButtons = new ArrayList<ImageView>();
	private GraphLinesView gv;
	private boolean isShrinked = false; 
	private boolean isReverse;
	private int height;
	private Typeface face;
	private int width;
	/**
	 * View ids for the dots, counting up across redraws because it is never reset.
	 */
	private int lastId = 1;
	/**
	 * Rightmost x reached by drawGraphData, read through getLength.
	 */
	private int length = 0;
	private int dateStartingX; 
	private int dateStartingY; 
	/**
	 * Top margin for each of the seven mood values; after inversion index 0 is the highest row on
	 * screen.
	 */
	private int[] moodScaleY; 
	private int scalePoint; 
	private float lastXDown = -1;



	public GraphDataView(Context context) {
		super(context);
	}



	public GraphDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The context must be a MyMoodFragmentActivity, because note clicks cast it to push the note
	 * fragment; gv must not be null, because drawing adds lines to it.
	 */
	public GraphDataView(Context context, GraphLinesView gv, int width, int height, boolean isReverse) {
		super(context);
		this.context = context;
		this.isReverse = isReverse;
		this.face = MyMoodApplication.getNormalFont();
		this.width = width;
		this.height = height;
		this.dateStartingX = Util.dp2px(3);
		// For a height of 720 this gives 720 - 240 - 55 = 425 px as the top margin of the date
		// labels.
		this.dateStartingY = height - height/3 - height/13; 
		this.moodScaleY = new int[7];

		// The vertical step between mood rows is one thirteenth of the y-axis image height.
		scalePoint = BitmapFactory.decodeResource(getResources(), 
				R.drawable.my_mood_chart_tilted_graph_y_axis).getHeight()/13;



		// Baseline for the bottom row; for a height of 720 this is 720 - 240 - 120 = 360, and each
		// later entry sits scalePoint pixels higher.
		moodScaleY[0] = height - height/3 - height/6;

		for (int i = 1; i < moodScaleY.length; i++) {
			moodScaleY[i] = moodScaleY[i-1] - scalePoint;
		}



		// Reversed so that moodScaleY[0] is the top row, which places mood 1 at the top and mood 7
		// at the bottom.
		invertArray(moodScaleY);

		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.DAY_OF_YEAR, -7);
		moodLatestList = MoodData.getAllMoodDataAfterDate(context, cal.getTimeInMillis());
		this.gv = gv;
		drawGraphData();
		addDates();

		setClickable(true);
		// A press and release within 3 raw pixels counts as a tap and toggles the range; returning
		// false leaves the event to other handlers, so scrolling still works.
		setOnTouchListener(new OnTouchListener() { 
			public boolean onTouch(View view, MotionEvent touchevent) {
				if(touchevent.getAction() == MotionEvent.ACTION_DOWN) { 
					lastXDown = touchevent.getRawX();
				}
				else if(touchevent.getAction() == MotionEvent.ACTION_UP) { 
					if(Math.abs(touchevent.getRawX() - lastXDown) <= 3) { 
						resizeGraph(); 
					}
				}
				return false;
			}
		});
	}

	private void invertArray(int[] array) {
		for(int i = 0; i<array.length/2; i++) {
			int temp = array[i];
			array[i] = array[array.length-1-i];
			array[array.length-1-i] = temp;
			CustomLog.d("array["+i+"] = "+array[i]);
		}
	}

	public void drawGraphData() {

		length = 0;
		// The first dot sits 15 dp to the right of the date start; each later dot steps right from
		// the previous one.
		int x = dateStartingX + Util.dp2px(15); 
		//find the first day that should be displayed on the graph
		Calendar current = Calendar.getInstance();
		int currentDay = isShrinked ? -30 : -7;
		current.add(Calendar.DATE, currentDay);

		MoodData previous = null;
		int i = 0;
		for(MoodData data : moodLatestList) {
			md = data;
			if (previous != null) {
				// Elapsed milliseconds are divided by a day's milliseconds in long arithmetic,
				// giving whole days; a gap of zero becomes one so same-day entries still step
				// right.
				double diff = (md.calendar.getTimeInMillis() - previous.calendar.getTimeInMillis()) / (1000*60*60*24);
				int differenceInDays = (diff - (int)diff > 0) ? ((int)(diff) + 1) : (int)(diff);
				if (differenceInDays == 0) {
					differenceInDays = 1;
				}
				// Each day of gap moves the dot by width/8 in the weekly view or width/24 in the
				// monthly view; with a width of 1280 and a 3-day gap that is 480 px or 159 px.
				x += (isShrinked ? width/24 : width/8)*differenceInDays; 


			}
			if (isShrinked && moodLatestList.size() == 2) {
				x += Util.dp2px(5);
			}
			int mood = md.mood;
			ImageButton moodButton = new ImageButton(getContext());
			moodButton.setImageResource(R.drawable.my_mood_chart_tilted_purple_graph_dot);
			moodButton.setBackgroundColor(Color.TRANSPARENT);
			moodButton.setClickable(false);
			imageButtons.add(moodButton);
			RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			rel.leftMargin = x - width/60;
			// Mood must be 0 to 7, or the index falls outside moodScaleY; mood 0 takes row 0 but
			// is hidden just below.
			rel.topMargin = mood == 0 ? moodScaleY[0] : moodScaleY[mood-1];

			moodButton.setLayoutParams(rel);
			// The unique id lets the note, pill and date views align to this dot with
			// ALIGN_LEFT/RIGHT.
			moodButton.setId(lastId++);

			addView(moodButton); 
			//hide the dot of an entry without a mood value
			if (mood == 0) {
				moodButton.setVisibility(View.INVISIBLE);
			}

			if (i != 0 && mood != 0) {
				int index = i-1;
				//skip back over entries without a mood value
				while (index >= 0 && moodLatestList.get(index).mood == 0) {
					index--;
				}
				//only connect to a previous entry that has a mood value
				if (index >= 0) {
					RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) imageButtons.get(index).getLayoutParams();
					gv.addLineToDraw(new Line(pars.leftMargin, pars.topMargin-Util.dp2px(2),
							rel.leftMargin, rel.topMargin-Util.dp2px(2), Color.rgb(93, 94, 152)));
				}
			}
			
			ImageButton ibNote = new ImageButton(getContext());
			ibNote.setImageResource(R.drawable.my_mood_chart_tilted_small_note_icon);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_LEFT,moodButton.getId());
			params.addRule(ALIGN_RIGHT,moodButton.getId());
			params.addRule(ALIGN_PARENT_TOP);
			params.topMargin = Util.dp2px(15);
			
			ibNote.setLayoutParams(params);
			
			ibNote.setBackgroundColor(Color.TRANSPARENT);

			ibNote.setPadding(10, 10, 10, 10);
			// One note button is added per entry, in list order, so its position in noteButtons
			// equals the entry index used by getMoodData.
			addView(ibNote); 
			noteButtons.add(ibNote);

			ibNote.setOnClickListener(new OnClickListener() {
				public void onClick(View noteBtn) {
					

					EnterMoodNoteFragment fr = new EnterMoodNoteFragment();
					Bundle args = new Bundle();
					if (isReverse) {
						args.putBoolean("isReverseLandscape", true);
					}
					else {
						args.putBoolean("isLandscape", true);
					}
					args.putParcelable("mood_data", getMoodData(noteBtn));
					fr.setArguments(args);
					((MyMoodFragmentActivity) context).pushFragment(fr);
				}

			});

			// The note icon takes space only when the positive or negative note is non-empty;
			// otherwise it is GONE.
			boolean noteAvailable = (md.posNote != null && md.posNote.length() > 0) 
					|| (md.negNote != null && md.negNote.length() > 0);
			ibNote.setVisibility(noteAvailable ? View.VISIBLE : View.GONE);

			//Medicine icon
			if (md.medicineTaken) {
					ImageView ivPill = new ImageView(getContext());
					ivPill.setImageResource(isShrinked ? R.drawable.history_pill_icon_small : R.drawable.history_pill_icon);

					ivPill.setAlpha(128); //0-255, 50% opacity
					
					// The pill column spans 8/13 of the view height under the top margin and
					// aligns to the current dot, since i counts entries.
					RelativeLayout.LayoutParams relPill = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height*8/13);
					relPill.topMargin = Util.dp2px(2);
					relPill.addRule(ALIGN_LEFT,imageButtons.get(i).getId());
					relPill.addRule(ALIGN_RIGHT,imageButtons.get(i).getId());
					ivPill.setLayoutParams(relPill);
					addView(ivPill);
			}
				i++;

			previous = md;
		}
		// Records the x of the last dot, or the starting x when the list is empty.
		if (x > length) {
			length = x;
		}
	}

	public void addDates() {
		MoodData previous = null;
		int i = 0;
		for(MoodData md : moodLatestList) {
			if (previous != null) {
				double diff = (md.calendar.getTimeInMillis() - previous.calendar.getTimeInMillis()) / (1000*60*60*24);
				int differenceInDays = (diff - (int)diff > 0) ? ((int)(diff) + 1) : (int)(diff);
			}

			// Labels go on every third entry, never on the second-to-last, and always on the last;
			// for 5 entries that gives indexes 0 and 4. With exactly 2 entries both are labelled.
			boolean drawDate = (i%3 == 0);
			if (drawDate && i == moodLatestList.size()-2){
				drawDate = false;
			}
			else if (i == moodLatestList.size()-1){
				drawDate = true;
			}
			if (moodLatestList.size() == 2){
				drawDate = true;
			}
			int day = md.calendar.get(Calendar.DATE);
			int month = md.calendar.get(Calendar.MONTH);
			TextView textDate = new TextView(getContext());
			// Calendar.MONTH is zero-based, so 3 March reads "3/3".
			String formatedDate = day + "/" + (month+1);
			textDate.setText(formatedDate);

			textDate.setTypeface(face);
			textDate.setGravity(Gravity.CENTER);
			textDate.setTextColor(Color.BLACK);
			if (isShrinked) {
				textDate.setTextSize(10);
			}
			else {
				textDate.setTextSize(12);
			}
			// Position the text under its mood dot
			RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rel.addRule(ALIGN_RIGHT, imageButtons.get(i).getId());
			rel.addRule(ALIGN_LEFT, imageButtons.get(i).getId());
			i++;
			rel.topMargin = dateStartingY;

			// Add the TextView to the layout
			textDate.setLayoutParams(rel); 
			// Only the monthly view thins labels; the weekly view adds every date.
			if (!(isShrinked && !drawDate)){
				addView(textDate); 
			}

			textDate.setClickable(true);

			textDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					resizeGraph(); 
				}
			});

			previous = md;
		}

	}

	public void resizeGraph() {
		// Toggles the range. The monthly span depends on this month's length: 30 days gives 31
		// days back, 31 gives 30, and any other length gives 28.
		isShrinked = !isShrinked;
		Calendar c = Calendar.getInstance();
		int daysNum = - c.getActualMaximum(Calendar.DAY_OF_MONTH); 
		daysNum = daysNum == -30 ? -31 : (daysNum == -31) ? -30 : -28;
		c.add(Calendar.DAY_OF_YEAR, !isShrinked ? -7 : daysNum);
		moodLatestList = MoodData.getAllMoodDataAfterDate(getContext(), c.getTimeInMillis());
		//reset graph view
		removeAllViews();
		imageButtons = new ArrayList<ImageView>();
		noteButtons = new ArrayList<ImageView>();
		gv.removeLines();

		//draw image buttons and lines
		drawGraphData();
		//draw dates on buttons
		addDates();

		// The lines view becomes as wide as the data plus a tenth of the screen; a length of 1000
		// on a 1280 px screen gives 1128.
		gv.setLayoutParams(new LayoutParams(getLength() + (width/10), LayoutParams.WRAP_CONTENT)); 
		gv.invalidate();
	}

	//Reloads the graph for the given range, which the drawing then follows
	public void resizeGraph(boolean isShrinked) {
		this.isShrinked = isShrinked;
		Calendar c = Calendar.getInstance();
		int daysNum = - c.getActualMaximum(Calendar.DAY_OF_MONTH); //if month is April then daysNum = -30
		c.add(Calendar.DAY_OF_YEAR, !isShrinked ? -7 : daysNum == -30 ? -31 : (daysNum == -31) ? -30 : -28);
		moodLatestList = MoodData.getAllMoodDataAfterDate(getContext(), c.getTimeInMillis());
		//reset graph view
		removeAllViews();
		imageButtons = new ArrayList<ImageView>();
		noteButtons = new ArrayList<ImageView>();
		gv.removeLines();

		//draw image buttons and lines
		drawGraphData();
		//draw dates on buttons
		addDates();

		// Change the width of the layout
		gv.setLayoutParams(new LayoutParams(getLength() + (width/10), LayoutParams.WRAP_CONTENT)); //pixels
		// Redraw the layout
		gv.invalidate();
	}

	/**
	 * Returns null when the button is not found or the lookup fails.
	 */
	private MoodData getMoodData(View noteBtn) {
		MoodData md = null;
		try {
			
			int index = noteButtons.indexOf((ImageButton)noteBtn);
			md = moodLatestList.get(index);
		} catch (Exception e) {
		}
		return md;
	}


	/**
	 * The weekly view adds 2 dp to the recorded length; an empty or null list gives 0.
	 */
	public int getLength() {
		if (moodLatestList == null || moodLatestList.size() == 0) {
			return 0; 
		}

		return isShrinked ? length : length+Util.dp2px(2);
	}
}
