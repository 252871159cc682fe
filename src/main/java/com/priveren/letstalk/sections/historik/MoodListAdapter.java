/*
 * Binds each MoodData in a list to a history row that shows the date, the mood number, a pill icon
 * when medicine was taken, and an expandable pair of read-only notes. Tapping the date or the left
 * area pushes a RegisterMoodFragment for that entry through the fragment given to setFragment. The
 * note button expands the notes panel and the close button collapses it. adjustPinkLine is posted
 * to the UI thread so that the pink line and the panel are resized after the note views report
 * their height.
 */
package com.priveren.letstalk.sections.historik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.controls.note_view.NoteViewContainer;
import com.priveren.letstalk.controls.note_view.NoteViewControl;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MoodListAdapter extends ArrayAdapter<MoodData> {

	/**
	 * The same list handed to the superclass; getView reads each row's entry from it by position.
	 */
	private ArrayList<MoodData> moods;

	/**
	 * Must be set through setFragment before any row is clicked, because the click handler calls
	 * getFragmentActivity on it.
	 */
	MyMoodFragment fragment;

	public MoodListAdapter(Activity context, int textViewResourceId,
			ArrayList<MoodData> moods) {

		super(context, textViewResourceId, moods);
		this.moods = moods;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row when one is passed in. Inflating with a null parent leaves the
		// root layout params to be supplied by the list.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.moodlist_row, null);
		}

		final MoodData moodData = moods.get(position);
		// A null entry leaves the row exactly as it was inflated or recycled, including any
		// earlier content.
		if (moodData != null) {

			Typeface face = MyMoodApplication.getNormalFont();

			View.OnClickListener onListItemClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegisterMoodFragment fr = new RegisterMoodFragment();
					Bundle args = new Bundle();

					// The entry is passed as a Parcelable, together with the flag
					// isStartedFromList set to true.
					args.putParcelable("mood_data", moodData);
					args.putBoolean("isStartedFromList", true);
					fr.setArguments(args);
					fragment.getFragmentActivity().pushFragment(fr);
				}
			};

			TextView textDateHeader = (TextView) view
					.findViewById(R.id.textDateHeader);
			textDateHeader.setText(MyMoodApplication.getString("date"));
			textDateHeader.setTypeface(face);

			TextView textDate = (TextView) view.findViewById(R.id.textDate);
			textDate.setText(formatDate(moodData.calendar));
			textDate.setTypeface(face);
			textDate.setClickable(true);
			textDate.setOnClickListener(onListItemClickListener);

			TextView textMoodHeader = (TextView) view
					.findViewById(R.id.textMoodHeader);
			textMoodHeader.setText(MyMoodApplication.getString("moodList"));
			textMoodHeader.setTypeface(face);

			TextView textMood = (TextView) view.findViewById(R.id.textMood);

			// 0 means no mood data available
			if (moodData.mood != 0) {
				// Concatenating with an empty string turns the mood number into text.
				textMood.setText("" + moodData.mood);
			} else {
				textMood.setText("");
			}
			textMood.setTypeface(face);

			View imgPill = view.findViewById(R.id.imgPill);
			imgPill.setVisibility(moodData.medicineTaken ? View.VISIBLE
					: View.INVISIBLE);

			final ImageButton btnNote = (ImageButton) view
					.findViewById(R.id.btnNote);
			final ImageButton btnClose = (ImageButton) view
					.findViewById(R.id.btnClose);
			final RelativeLayout notesLayout = (RelativeLayout) view
					.findViewById(R.id.notesLayout);

			final NoteViewControl noteViewPos = (NoteViewControl) view
					.findViewById(R.id.noteViewPos);
			noteViewPos.setLabelText(MyMoodApplication.getString("posNote"));
			noteViewPos.setMini(true);

			final NoteViewControl noteViewNeg = (NoteViewControl) view
					.findViewById(R.id.noteViewNeg);
			noteViewNeg.setLabelText(MyMoodApplication.getString("negNote"));
			noteViewNeg.setMini(true);

			final View pinkLine = view.findViewById(R.id.pinkLine);

			boolean noteAvailable = false;
			// A note counts only when it is non-null and non-empty. Either note is enough to show
			// the note button and the divider.
			if ((moodData.posNote != null && moodData.posNote.length() > 0)
					|| (moodData.negNote != null && moodData.negNote.length() > 0))
				noteAvailable = true;

			View verticalDivider = view.findViewById(R.id.verticalDivider);
			verticalDivider.setVisibility(noteAvailable ? View.VISIBLE
					: View.INVISIBLE);

			btnNote.setVisibility(noteAvailable ? View.VISIBLE : View.INVISIBLE);
			// The collapsed state is reset on every bind, because a recycled row may still show
			// the notes of the row it displayed before.
			btnClose.setVisibility(View.INVISIBLE);
			notesLayout.setVisibility(View.GONE);
			// Both note views resize the pink line when their height changes, but only while the
			// line is visible.
			noteViewPos.setContainer(new NoteViewContainer() {

				@Override
				public void onHeightChanged() {
					if (pinkLine.getVisibility() == View.VISIBLE)
						adjustPinkLine(pinkLine, notesLayout);
				}
			});
			noteViewNeg.setContainer(new NoteViewContainer() {

				@Override
				public void onHeightChanged() {
					if (pinkLine.getVisibility() == View.VISIBLE)
						adjustPinkLine(pinkLine, notesLayout);
				}
			});
			btnNote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnNote.setVisibility(View.INVISIBLE);
					btnClose.setVisibility(View.VISIBLE);
					notesLayout.setVisibility(View.VISIBLE);
					adjustPinkLine(pinkLine, notesLayout);
					Handler handler = new Handler();
					// The text is set 10 ms later, after the panel has been made visible above,
					// and the notes are then locked read-only.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							noteViewPos.setText(moodData.posNote);
							noteViewNeg.setText(moodData.negNote);

							noteViewPos.setEditable(false);
							noteViewNeg.setEditable(false);
						}
					}, 10);
				}

			});
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnNote.setVisibility(View.VISIBLE);
					btnClose.setVisibility(View.INVISIBLE);
					notesLayout.setVisibility(View.GONE);
				}
			});

			RelativeLayout leftLayout = (RelativeLayout) view
					.findViewById(R.id.leftLayout);
			leftLayout.setOnClickListener(onListItemClickListener);

			if (pinkLine.getVisibility() == View.VISIBLE)
				adjustPinkLine(pinkLine, notesLayout);
		}
		return view;
	}

	/**
	 * Posting runs the measurement later on the UI thread, after pending visibility changes. The
	 * height is the sum of both notes' updated heights, plus the negative note's top margin, plus
	 * 10 dp. For example, heights of 120 and 80 with a margin of 20 give 220 plus dp2px(10). The
	 * same height is applied to the pink line and to the notes panel.
	 */
	void adjustPinkLine(final View pinkLine, final RelativeLayout notesLayout) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams lParams = pinkLine.getLayoutParams();
				ViewGroup.LayoutParams llParams = notesLayout.getLayoutParams();
				NoteViewControl noteViewPos = (NoteViewControl) notesLayout
						.findViewById(R.id.noteViewPos);
				NoteViewControl noteViewNeg = (NoteViewControl) notesLayout
						.findViewById(R.id.noteViewNeg);
				float notesHeight = noteViewPos.getUpdatedHeight();
				notesHeight += noteViewNeg.getUpdatedHeight();

				RelativeLayout.LayoutParams negParams = (RelativeLayout.LayoutParams) noteViewNeg
						.getLayoutParams();

				int newHeight = (int) (notesHeight + negParams.topMargin);
				newHeight += Util.dp2px(10);
				CustomLog.d("My Mood", "onHeightChanged() new height = "
						+ newHeight);
				lParams.height = newHeight;
				pinkLine.setLayoutParams(lParams);

				llParams.height = newHeight;
				notesLayout.setLayoutParams(llParams);
			}
		});
	}

	public void setFragment(MyMoodFragment fragment) {
		this.fragment = fragment;

	}

	/**
	 * Calendar months start at 0 and JANUARY is 0, so adding 1 gives a 1-based month. For example,
	 * day 5 with month index 2 in year Y gives "05/03/Y". Locale.US keeps the digits the same
	 * whatever the device locale.
	 */
	private String formatDate(Calendar calendar) {
		return String.format(Locale.US, "%02d/%02d/%d",
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.MONTH) + Calendar.JANUARY + 1,
				calendar.get(Calendar.YEAR));
	}

}
