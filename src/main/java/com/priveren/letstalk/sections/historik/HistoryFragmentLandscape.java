/*
 * Builds the landscape chart screen. It locks the requested landscape side, measures the display
 * with width as the larger side, and stacks a GraphLinesView under a GraphDataView inside a
 * horizontal scroller. Taps on the scroller or the root view toggle the chart between weekly and
 * monthly ranges. Each resume reloads the weekly range. A tooltip dialog is shown at most until
 * its close button has been counted three times or its shown flag is set.
 */
package com.priveren.letstalk.sections.historik;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

/** 
 * Landscape view from History
 * */ 
public class HistoryFragmentLandscape extends MyMoodFragment {


	private int height; 
	private int width; 
	private GraphDataView graphDataView;
	private HorizontalScrollView hsv; 
	/**
	 * Chooses reverse or normal landscape; it is read from the arguments and passed on to the
	 * graph, the info screen and the orientation lock.
	 */
	private boolean isReverse = false; 
	private float lastXDown = -1;

	/** The dialog with a tooltip that is displayed at the first launch */
	private Dialog dialog;
	private ImageButton btnInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Retrieve the "isReverse" argument
		Bundle args = getArguments();
		if (args != null) {
			// Missing arguments leave the normal landscape side.
			isReverse = args.getBoolean("isReverse", false);
		}
		//if isReverse then use reverse landscape otherwise normal landscape
		if (isReverse) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		View rootView = inflater.inflate(R.layout.fragment_history_landscape, container, false);

		Display getOrient = getActivity().getWindowManager().getDefaultDisplay();
		width = getOrient.getWidth(); //x
		height = getOrient.getHeight(); //y
		// in landscape width > height, so swap if needed
		if (height > width) {
			int temp = height;
			height = width;
			width = temp;
		}
		GraphLinesView gv = new GraphLinesView(getActivity(), width, height); 

		RelativeLayout.LayoutParams gvPars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gvPars.leftMargin = 0;
		gvPars.topMargin = 0; 
		gv.setLayoutParams(gvPars);

		RelativeLayout graphContainer = (RelativeLayout) rootView.findViewById(R.id.graphContainer);

		hsv = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
		// Posted so the scroll runs after layout, leaving the newest entries at the right edge in
		// view.
		hsv.post(new Runnable() {
			public void run() {
				hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT); // set chart visible from the right side in case chart was already drawn
			}
		});

		graphDataView = new GraphDataView(getActivity(), gv, width, height, isReverse); 

		RelativeLayout.LayoutParams lhbPars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lhbPars.addRule(RelativeLayout.RIGHT_OF, rootView.findViewById(R.id.imgLeftAxis).getId());
		lhbPars.topMargin = 0; 
		lhbPars.leftMargin = 0; 
		graphDataView.setLayoutParams(lhbPars);


		// The lines view is added first, at the graph's current length and the full height, so the
		// dots added next draw over the lines.
		graphContainer.addView(gv, graphDataView.getLength(), height);

		graphContainer.addView(graphDataView);

		hsv.setOnTouchListener(new View.OnTouchListener() { //a tap without sliding resizes the graph

			@Override
			public boolean onTouch(View view, MotionEvent touchevent) {
				if(touchevent.getAction() == MotionEvent.ACTION_DOWN) { // when press down
					lastXDown = touchevent.getRawX();
				}
				else if(touchevent.getAction() == MotionEvent.ACTION_UP) { // when lifting up - if sliding
					// A movement of 2 raw pixels or less counts as a tap; returning false keeps
					// the scroll working.
					if(Math.abs(touchevent.getRawX() - lastXDown) <= 2) { // not sliding
						graphDataView.resizeGraph(); 
					}
				}
				return false;
			}
		});

		rootView.setOnTouchListener(new View.OnTouchListener() { //touches around the graph resize it too
				@Override
				public boolean onTouch(View view, MotionEvent touchevent) {
					// Calls resizeGraph for every touch event this listener receives and lets the
					// event continue.
					graphDataView.resizeGraph(); 
					return false;
				}
			});

		btnInfo = (ImageButton) rootView.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				args.putBoolean("isReverse", isReverse);
				HistoryInfoFragment hif = new HistoryInfoFragment();
				hif.setArguments(args);
				getFragmentActivity().pushFragment(hif);
			}
		});

		navBar.hideAllButtons();
		navBar.commitButtonTransitions();
		
		
		// Built only once per fragment instance; the close button counts each dismissal in shared
		// preferences under "numGraphTooltip".
		if (dialog == null) {
			dialog = new Dialog(getActivity());
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.chart_tooltip);
			TextView text = (TextView) dialog.findViewById(R.id.txtTipText);
			text.setText(MyMoodApplication.getString("tooltipGraph"));
			text.setTypeface(MyMoodApplication.getNormalFont());
			ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//Increase number of shown tooltips
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					preferences.edit().putInt("numGraphTooltip", preferences.getInt("numGraphTooltip", 0)+1).commit();
					dialog.dismiss();
				}
			});
			
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			// Anchored bottom-left, a sixth of the screen width from the left and 15 dp from the
			// bottom.
			layoutParams.x = width/6;
			layoutParams.y = Util.dp2px(15);
			dialog.getWindow().setAttributes(layoutParams);
		}

		//Number of shown tooltips
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int numShownTooltips = preferences.getInt("numGraphTooltip", 0);
		
		// Shown only while fewer than three dismissals are counted, it is not already open and the
		// chart flag is unset; showTooltip sets that flag.
		if (numShownTooltips < 3 && !dialog.isShowing() && !MyMoodApplication.isChartTooltipShown(getActivity())) {
			showTooltip();
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		//reload the weekly graph data
		graphDataView.resizeGraph(false);
		
		// Webtrends
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/History/Chart", "Chart view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException iwpve) {
			WebtrendsDataCollector.getLog().e(iwpve.getMessage());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closing the dialog on pause keeps it from outliving the visible screen.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
	    super.setUserVisibleHint(visible);
	    if (visible) {
	        //lock the orientation
			Activity a = getActivity(); 
			// Keeps the landscape side the fragment was opened with.
			if (a != null) a.setRequestedOrientation(isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    }
	}

	/**
	 * Stores the landscape side in the arguments that onCreateView reads.
	 */
	public static HistoryFragmentLandscape newInstance(boolean isReverse) {
		Bundle args = new Bundle();
		args.putBoolean("isReverse", isReverse);
		// Create the fragment and pass in the argument
		HistoryFragmentLandscape hfr = new HistoryFragmentLandscape();
		hfr.setArguments(args);
		
		return hfr;
	}

	
	private void showTooltip() {
		MyMoodApplication.setChartTooltipShown(true, getActivity());
		dialog.show();
	}
}
