/*
 * Shows one saved note at a time as read-only text over ruled lines, and lets the user step
 * through the note list passed in the arguments, delete the current note, or open it for editing.
 * onCreateView builds the views and click listeners. onResume reads the list and position from the
 * arguments through initNote, sets the arrow buttons, then fills the text and, once laid out,
 * draws the rules and the margin line. The handlers share index, note and notes and update them in
 * that order: index first, then note from notes, then the text, then refreshButtons. Tapping the
 * text or the add button replaces this screen with QANoteFragment.
 */
package com.priveren.letstalk.sections.q_a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk.utils.EncryptedDBHelper;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Fragment used to display the text notes.
 */
public class NoteNavigationFragment extends MyMoodFragment{
	/**
	 * Shown as text only: it is made non-focusable below, so a tap reaches its click listener
	 * instead of opening the keyboard.
	 */
	private EditText textNote;
	private View verticalLine;
	private Stack<View> lines;
	private RelativeLayout linesContainer;
	/**
	 * Line count of textNote read after layout; drawHorizontalLines draws at least this many
	 * rules.
	 */
	int numOfLines;
	private int minNumOfLines;
	private RelativeLayout Container;
	private Note note;
	/**
	 * Position of note within notes; the arrow and delete handlers keep it between 0 and
	 * notes.size() - 1 whenever the list is non-empty.
	 */
	private int index;
	private ArrayList<Note> notes;
	private ImageButton nextButton;
	private ImageButton previousButton;
	private ImageButton deleteButton;
	/**
	 * Height of the margin line when no rule exists yet.
	 */
	private int defaultHeight;
	private AlertDialog deleteDialog;
	
	private  static EncryptedDBHelper dbHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		linesContainer = new RelativeLayout(getActivity());

		View retView = inflater.inflate(R.layout.fragment_note_navigation,
				container, false);

		
		Container = (RelativeLayout) retView.findViewById(R.id.container);
		
		previousButton = (ImageButton) retView
				.findViewById(R.id.btnNotePrevious);
		nextButton = (ImageButton) retView.findViewById(R.id.btnNoteNext);
		deleteButton = (ImageButton) retView.findViewById(R.id.btnNoteDelete);

		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bound stops index going below 0; refreshButtons still runs so the arrows
				// match the position.
				if (index > 0) {
					note = notes.get(--index);
					textNote.setText(note.getText());
				}
				refreshButtons();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index < notes.size() - 1) {
					note = notes.get(++index);
					textNote.setText(note.getText());
				}
				refreshButtons();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is stored in deleteDialog so onPause can dismiss it if it is still
				// open.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(MyMoodApplication.getString("deleteQuestion") + "?")
				.setPositiveButton(MyMoodApplication.getString("delete"), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Removes the note from the database first, then from the in-memory
				        	   // list at the same index, so the two stay in step.
				        	   getDbHelper(getActivity()).deleteNote(note.getId());

								notes.remove(index);

								if (!notes.isEmpty()) {
									// After removal the next note slides into index; only when the
									// deleted note was last does index equal the new size and step
									// back. Example: three notes, index 2 deleted, size becomes 2,
									// index becomes 1.
									if (index == notes.size()) {
										index--;
									}
									note = notes.get(index);
									textNote.setText(note.getText());
									refreshButtons();
								} else {
									// No notes left, so the screen is closed.
									getFragmentActivity().popFragment();
								}
				           }
				       })
				.setNegativeButton(MyMoodApplication.getString("cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				deleteDialog = builder.create();
				deleteDialog.show();
			}
		});

		textNote = new EditText(getActivity());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Keeps the text above the note bar that holds the arrow and delete buttons.
		params.addRule(RelativeLayout.ABOVE, retView.findViewById(R.id.noteBar).getId());
		params.topMargin = Util.dp2px(35);
		params.leftMargin = Util.dp2px( 15);
		textNote.setLayoutParams(params);
		textNote.setGravity(Gravity.LEFT);
		textNote.setLineSpacing(Util.dp2px(5), 1);
		textNote.setBackgroundColor(Color.TRANSPARENT);
		textNote.setClickable(true);
		textNote.setFocusableInTouchMode(false);
		textNote.setFocusable(false);

		textNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				MyMoodFragment fr;
				fr = new QANoteFragment();
				Bundle args = new Bundle();

				// The editor gets the list, the position and the id; a non -1 id makes it load
				// notes.get(index) instead of creating a new note.
				args.putParcelableArrayList("notes", notes);			
				args.putInt("note_position", index);
				args.putLong("note_id", note.getId());
				args.putBoolean("isOpenedFromList",true);

				fr.setArguments(args);
				// Popping before pushing replaces this screen with the editor instead of stacking
				// it underneath.
				getFragmentActivity().popFragment();
				getFragmentActivity().pushFragment(fr);
			}
		});

		verticalLine = new View(getActivity());
		// Views are added in drawing order, so the margin line and the rules sit beneath the text,
		// which is added last.
		Container.addView(verticalLine);

		defaultHeight = Util.dp2px(25);

		Container.addView(linesContainer);
		Container.addView(textNote);

		navBar.showBackButton(true);
		navBar.showAddButton(true);

		navBar.commitButtonTransitions();

		return retView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset to 0, then overwritten by initNote whenever arguments are present.
		index = 0;
		initNote();
		refreshButtons();
		// Needs note, which initNote has just set.
		initStrings(this.getView());

		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/My Questions/Question view", "Question view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (deleteDialog != null && deleteDialog.isShowing()){
			deleteDialog.dismiss();
		}
		// Kept for the next resume, which reads the position from the arguments.
		getArguments().putInt("note_position", index);
	}

	private void refreshButtons() {
		// On the last note the next arrow is tinted with translucent black and disabled; with a
		// single note both arrows end up disabled.
		if (index == notes.size() - 1) {
			nextButton.getBackground().setColorFilter(0x40000000,
					PorterDuff.Mode.SRC_ATOP);
			nextButton.setEnabled(false);
		} else {
			nextButton.getBackground().clearColorFilter();
			nextButton.setEnabled(true);
			nextButton.invalidate();
		}

		if (index == 0) {
			previousButton.getBackground().setColorFilter(0x40000000,
					PorterDuff.Mode.SRC_ATOP);
			previousButton.setEnabled(false);
		} else {
			previousButton.getBackground().clearColorFilter();
			previousButton.setEnabled(true);
			previousButton.invalidate();
		}
	}

	/**
	 * Draws max(minNumOfLines, numOfLines) rules. For each laid-out text line the rule sits at
	 * that line's bottom plus textNote's top margin; past the text, each rule is one line height
	 * below the previous one. Example: a 40 px line height on an 800 px screen gives at least 20
	 * rules.
	 */
	private void drawHorizontalLines() {
		linesContainer.removeAllViews();
		lines = new Stack<View>();
		
		Rect bounds = new Rect();
		textNote.getLineBounds(0, bounds);
		int spacing =textNote.getLineHeight();

		// Start point for rules past the text: textNote's top margin plus padding.
		int lastTop = ((RelativeLayout.LayoutParams) textNote.getLayoutParams()).topMargin
				+ textNote.getPaddingTop();
		minNumOfLines = (int) (Util.getScreenHeight()/spacing);
		
		for (int j = 0; j < (minNumOfLines>numOfLines ? minNumOfLines : numOfLines); j++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Util
					.getScreenWidth(), Util.dp2px(1));
			View horizontallLine = new View(getActivity());
			params.leftMargin = 0;
			
			if (j < textNote.getLineCount()) {
				textNote.getLineBounds(j, bounds);
				int bottom = bounds.bottom;
				params.topMargin = ((RelativeLayout.LayoutParams) textNote.getLayoutParams()).topMargin + bottom;
			} else {
				params.topMargin = lastTop + spacing;
			}

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			horizontallLine.setBackgroundColor(Color
					.argb(255, 102, 178, 255));
			horizontallLine.setLayoutParams(params);
			linesContainer.addView(horizontallLine);

			// The lowest rule ends on top of the stack, where drawVerticalLine reads it.
			lines.push(horizontallLine);
			
			lastTop = params.topMargin;
		}
		drawVerticalLine();
	}
	
	private void drawVerticalLine() {
		// The margin line runs from the top down to the lowest rule, or defaultHeight when the
		// stack is empty.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Util.dp2px(1),lines.size()>0?((RelativeLayout.LayoutParams) lines.peek()
						.getLayoutParams()).topMargin:defaultHeight);
		
		params.leftMargin = Util.dp2px(10);
		params.topMargin = 0;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		verticalLine.setBackgroundColor(Color.argb(255, 246,
				213, 244));
		verticalLine.setLayoutParams(params);

	}

	private void initNote() {
	
		long id = -1;
		// Bundle.getLong returns 0 for a missing key, so id keeps -1 only when there are no
		// arguments.
		if (getArguments() != null) {
			id = getArguments().getLong("note_id");
			notes = getArguments().getParcelableArrayList("notes");
			index = getArguments().getInt("note_position");
		}

		if (id != -1) {
			note = notes.get(index);
		} else {
			note = new Note();
			// A new, unsaved note has nothing to page through or delete, so the bar is hidden.
			getView().findViewById(R.id.noteBar).setVisibility(View.GONE);
		}

	}
	// Setting corresponding values to variables used in note fragment
	private void initStrings(View view) {
		textNote.setText(note.getText());
		textNote.setTextColor(Color.BLACK);
		textNote.setTextSize(16);

		Typeface face = MyMoodApplication.getNormalFont();
		textNote.setTypeface(face);

		textNote.requestFocus();

		// Posted so getLineCount is read after the text has been laid out; the rules depend on
		// that count.
		textNote.post(new Runnable(){

			@Override
			public void run() {				
				numOfLines = textNote.getLineCount();
				drawHorizontalLines();
			}
		});
	}
	
	@Override
	public boolean navBarOnAddButton(View v) {
		MyMoodFragment fr;
		fr = new QANoteFragment();
		Bundle args = new Bundle();
		
		// An id of -1 makes the editor start a new Note.
		args.putLong("note_id", -1);
		getFragmentActivity().popFragment();
		fr.setArguments(args);
		getFragmentActivity().pushFragment(fr);
		return true;
	}
	
	protected static EncryptedDBHelper getDbHelper(Context context) {
		// Returns the static helper if it is set; otherwise it builds a new EncryptedDBHelper on
		// the application context.
		return dbHelper == null ? new EncryptedDBHelper(context.getApplicationContext()) : dbHelper;
	}


}
