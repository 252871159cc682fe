/*
 * Edits or displays the positive and negative notes of a MoodData. onCreateView reads the
 * orientation flags and the entry from the arguments, and registers this fragment as the container
 * of both NoteViewControls. 100 ms later it loads the notes and sizes the pink line; after that,
 * height changes come back through onHeightChanged. In landscape the notes are read-only and a
 * close button is shown; otherwise Save copies the text back into moodData and pops the fragment.
 * A tooltip dialog may be shown on creation and is dismissed in onPause.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.controls.note_view.NoteViewContainer;
import com.priveren.letstalk.controls.note_view.NoteViewControl;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class EnterMoodNoteFragment extends MyMoodFragment implements
		NoteViewContainer {

	/**
	 * True when either landscape argument is set; it selects the read-only mode and is also passed
	 * to both note views in loadNotes.
	 */
	private boolean isLandscape = false;
	RelativeLayout rootLayout;
	View pinkLine;
	NoteViewControl noteViewPos;
	NoteViewControl noteViewNeg;
	private Dialog dialog;
	private boolean tooltipShowed = false;
	/**
	 * With newInstance and no mood_data argument, this is the caller's own object, so saving
	 * writes straight into it.
	 */
	private MoodData moodData;

	boolean isFirstTime = true;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view;
		try {
			view = inflater.inflate(R.layout.fragment_enter_mood_note,
					container, false);
		} catch (Exception e) {
			// fall back to the alternative layout if the default one fails to inflate
			view = inflater.inflate(R.layout.fragment_enter_mood_note_2_2,
					container, false);
		}
		Bundle args = getArguments();
		// isLandscape takes precedence over isReverseLandscape when both are true.
		if (args != null && args.getBoolean("isLandscape", false)) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isLandscape = args.getBoolean("isLandscape", false);
		} else if (args != null && args.getBoolean("isReverseLandscape", false)) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			isLandscape = args.getBoolean("isReverseLandscape", false);
		}

		if (args != null && args.containsKey("mood_data")) {
			moodData = args.getParcelable("mood_data");
		}
		// Falls back to an empty entry, so the code below never sees a null moodData.
		if (moodData == null) {
			moodData = new MoodData();
		}

		rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);

		pinkLine = view.findViewById(R.id.pinkLine);
		noteViewPos = (NoteViewControl) view.findViewById(R.id.noteViewPos);
		noteViewPos.setContainer(this);
		noteViewNeg = (NoteViewControl) view.findViewById(R.id.noteViewNeg);
		noteViewNeg.setContainer(this);
		noteViewNeg.setIsBottom(true);

		if (isLandscape) {
			navBar.showCloseButton(true);
			view.findViewById(R.id.btnNote).setVisibility(View.GONE);
			view.findViewById(R.id.textNote).setVisibility(View.GONE);

			noteViewPos.setEditable(false);
			noteViewNeg.setEditable(false);

			// Replaces rootLayout's layout params with full width, wrap content and no top margin.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 0;
			rootLayout.setLayoutParams(params);
		} else {
			navBar.showCancelButton(true);
			navBar.showSaveButton(true);
		}
		navBar.commitButtonTransitions();

		Handler handler = new Handler();
		// Runs 100 ms after creation. The pink line is sized only after the notes are loaded, so
		// their updated heights are included.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// refresh the bottom note's line layout before loading the texts
				noteViewNeg.onLineCountChanged(0, 7);

				loadNotes();

				onHeightChanged();
				isFirstTime = false;
			}
		}, 100);

		// The tooltip appears only when all three hold: it has been closed fewer than 3 times,
		// this instance has not shown it, and the application flag is unset. The flag is set at
		// once, so the tooltip is not shown again even if the dialog is never closed.
		if ((PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
				"numNoteTooltip", 0) < 3)
				&& !tooltipShowed && !MyMoodApplication.isMoodCommentTooltipShown(getActivity())) {
			//this tooltip available only once for device
			MyMoodApplication.setMoodCommentTooltipShown(true, getActivity());
			dialog = new Dialog(getActivity());
			tooltipShowed = true;
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.tooltip_dialog);
			final TextView text = (TextView) dialog
					.findViewById(R.id.txtTipText);
			text.setBackgroundResource(R.drawable.note_tooltip);
			text.setText(MyMoodApplication.getString("tooltip_note"));
			final ImageView imgClose = (ImageView) dialog
					.findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					// Each close adds one to numNoteTooltip; commit writes the value
					// synchronously.
					int value = prefs.getInt("numNoteTooltip", 0);
					prefs.edit().putInt("numNoteTooltip", value + 1).commit();
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initStrings();

		try {
            WebtrendsDataCollector.getInstance().onScreenView(
                            "/Let's talk/Register mood/Mood comment",
                            "Mood comment view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
		
	}

	public void initStrings() {
		// rootLayout is assigned in onCreateView, which runs before onResume.
		TextView textNote = (TextView) rootLayout.findViewById(R.id.textNote);
		textNote.setText(MyMoodApplication.getString("note"));
		textNote.setTypeface(MyMoodApplication.getBoldFont());

		noteViewPos.setLabelText(MyMoodApplication.getString("posNote"));
		noteViewNeg.setLabelText(MyMoodApplication.getString("negNote"));

	}

	public static EnterMoodNoteFragment newInstance(MoodData moodData) {
		EnterMoodNoteFragment fr = new EnterMoodNoteFragment();
		fr.moodData = moodData;
		return fr;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the tooltip only if one was created in this instance; the keyboard is hidden
		// using the positive note's window token.
		if (dialog != null)
			dialog.dismiss();
		hideKeyboard(noteViewPos.getWindowToken());
	}

	@Override
	public void onHeightChanged() {

		// NoteViewContainer callback: the pink line is made as tall as both notes together plus 16
		// dp. For example, heights of 150 and 90 give 240 plus dp2px(16).
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) pinkLine
				.getLayoutParams();

		CustomLog.d("Height = " + rootLayout.getHeight());

		float notesHeight = noteViewPos.getUpdatedHeight();

		notesHeight += noteViewNeg.getUpdatedHeight();

		int newHeight = (int) notesHeight;
		newHeight += Util.dp2px(16);
		lParams.height = newHeight;

		pinkLine.setLayoutParams(lParams);
	}

	public boolean loadNotes() {
		CustomLog.d("My Mood", "loading note");
		noteViewNeg.setIsLandscape(isLandscape);
		noteViewPos.setIsLandscape(isLandscape);
		noteViewPos.setText(moodData.posNote);
		noteViewNeg.setText(moodData.negNote);

		return true;
	}

	/**
	 * Only updates the in-memory moodData; nothing here writes it to the database.
	 */
	public boolean saveNotes() {
		CustomLog.d("My Mood", "saving note");
		moodData.posNote = noteViewPos.getText();
		moodData.negNote = noteViewNeg.getText();

		return true;
	}

	@Override
	public boolean navBarOnSaveButton(View v) {
		saveNotes();

		// numOfComments counts every save, whether or not the notes changed.
		int numOfComments = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getInt("numOfComments", 0);
		numOfComments++;
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("numOfComments", numOfComments).commit();

		getFragmentActivity().popFragment();

		return true;
	}

}
