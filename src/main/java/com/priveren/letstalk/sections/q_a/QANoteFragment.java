/*
 * Edits one note's text on a ruled background inside a scroll view and saves it with the Done
 * button. onCreateView places the EditText, the rule container and the margin line in a
 * RelativeLayout inside the scroll view. onResume loads the note from the arguments once through
 * initNote, fills the text, draws the rules after layout and brings up the keyboard. While the
 * user types, TextChangedListener compares the new line count with numOfLines and adds or removes
 * rules so they follow the text; lines is a stack whose top is the lowest rule. onPause copies the
 * text back into note for the next resume, and Done writes note through EncryptedDBHelper, adding
 * it when its id is -1 and updating it otherwise.
 */
package com.priveren.letstalk.sections.q_a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.EncryptedDBHelper;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Fragment used to edit a text note.
 */
public class QANoteFragment extends MyMoodFragment {
    private EditText textNote;
    private View verticalLine;
    private Stack<View> lines;
    private RelativeLayout linesContainer;
    /**
     * Line count last seen; the text listener works out how many rules to add or remove as the
     * difference from it.
     */
    int numOfLines;
    /**
     * Number of rules that fills the screen height; stays 0 until drawHorizontalLines first runs,
     * and while it is 0 the listener adds no rules.
     */
    private int minNumOfLines;
    /**
     * View id given to each new rule; it only counts upward, so ids stay distinct across redraws.
     */
    private int id = 1;
    private RelativeLayout Container;
    private Note note;
    private int index;
    private ArrayList<Note> notes;
    private int defaultHeight;

    private static EncryptedDBHelper dbHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        linesContainer = new RelativeLayout(getActivity());

        Container = new RelativeLayout(getActivity());

        View retView = inflater.inflate(R.layout.fragment_qa_note, container,
                false);

        textNote = new EditText(getActivity());

        // WRAP_CONTENT height lets the EditText grow with its text, so the scroll view has
        // something to scroll.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = Util.dp2px(35);
        params.leftMargin = Util.dp2px(15);
        textNote.setLayoutParams(params);
        textNote.setGravity(Gravity.LEFT);
        textNote.setLineSpacing(Util.dp2px(5), 1);
        textNote.setBackgroundColor(Color.TRANSPARENT);
        textNote.addTextChangedListener(new TextChangedListener());

        verticalLine = new View(getActivity());
        Container.addView(verticalLine);

        defaultHeight = Util.dp2px(25);

        ScrollView sv = (ScrollView) retView.findViewById(R.id.noteTextScroll);
        Container.addView(linesContainer);

        Container.addView(textNote);

        // A ScrollView takes a single child, so Container wraps the rules, the margin line and the
        // text.
        sv.addView(Container);

        navBar.showBackButton(true);
        navBar.showDoneButton(true);

        navBar.commitButtonTransitions();

        return retView;

    }

    /**
     * Same layout as the read-only view: max(minNumOfLines, numOfLines) rules, placed under each
     * text line and then spaced one line height apart.
     */
    private void drawHorizontalLines() {
        linesContainer.removeAllViews();
        lines = new Stack<View>();

        Rect bounds = new Rect();
        textNote.getLineBounds(0, bounds);
        int spacing = textNote.getLineHeight();

        int lastTop = ((RelativeLayout.LayoutParams) textNote.getLayoutParams()).topMargin
                + textNote.getPaddingTop();
        minNumOfLines = (int) (Util.getScreenHeight() / spacing);

        for (int j = 0; j < (minNumOfLines > numOfLines ? minNumOfLines
                : numOfLines); j++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Util.getScreenWidth(),
                    Util.dp2px(1));
            View horizontallLine = new View(getActivity());
            params.leftMargin = 0;

            if (j < textNote.getLineCount()) {
                textNote.getLineBounds(j, bounds);
                int bottom = bounds.bottom;
                params.topMargin = ((RelativeLayout.LayoutParams) textNote.getLayoutParams()).topMargin
                        + bottom;
            } else {
                params.topMargin = lastTop + spacing;
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            horizontallLine.setBackgroundColor(Color.argb(255, 120, 198, 236));
            horizontallLine.setLayoutParams(params);
            linesContainer.addView(horizontallLine);

            // The id comes from the counter shared with addLines.
            horizontallLine.setId(id++);

            lines.push(horizontallLine);

            lastTop = params.topMargin;
        }
        drawVerticalLine();
    }

    private class TextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Posted because the new line count is only known after the edited text is laid out
            // again.
            textNote.post(new Runnable() {

                @Override
                public void run() {
                    if (lines == null) {
                        lines = new Stack<View>();
                    }

                    // Rules are added only when the text gained lines and already runs past the
                    // screen's worth of rules. Example: minNumOfLines 20, numOfLines 20, new count
                    // 22 gives addLines(2).
                    if (textNote.getLineCount() - numOfLines > 0
                            && textNote.getLineCount() > minNumOfLines
                            && minNumOfLines != 0) {
                        CustomLog.d("adding lines minNum = " + minNumOfLines);
                        addLines(textNote.getLineCount() - numOfLines);
                    } else if (numOfLines - textNote.getLineCount() > 0
                            && textNote.getLineCount() > minNumOfLines) {
                        CustomLog.d("removing lines");
                        removeLines(numOfLines - textNote.getLineCount());
                    }

                    // Recorded in every case, so the next edit is compared against the current
                    // text.
                    numOfLines = textNote.getLineCount();
                    CustomLog.d("Text Note num of lines = " + numOfLines);
                }

            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

    }

    // Drawing additional lines on the lines canvas
    private void addLines(int count) {
        Rect bounds = new Rect();
        int editTextLines = textNote.getLineCount();
        for (int j = count - 1; j >= 0; j--) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Util.getScreenWidth(),
                    Util.dp2px(1));
            View horizontallLine = new View(getActivity());
            params.leftMargin = 0;

            textNote.getLineBounds(editTextLines - 1 - j, bounds);

            params.topMargin = ((RelativeLayout.LayoutParams) textNote.getLayoutParams()).topMargin
                    + bounds.bottom;

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            horizontallLine.setBackgroundColor(Color.argb(255, 120, 198, 236));
            horizontallLine.setLayoutParams(params);
            linesContainer.addView(horizontallLine);

            horizontallLine.setId(id++);

            lines.push(horizontallLine);
        }
        drawVerticalLine();
    }

    // Removes last added lines on the lines canvas.
    private void removeLines(int count) {

        for (int j = 0; j < count; j++) {
            // Pops from the top, so the lowest rules go first.
            View line = lines.pop();
            linesContainer.removeView(line);
            line.setVisibility(View.GONE);
            linesContainer.invalidate();
        }
        CustomLog.d("After remove childCount = " + linesContainer.getChildCount());
        // Shortens the margin line so it ends at the new lowest rule.
        drawVerticalLine();

        getView().invalidate();

    }

    private void drawVerticalLine() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dp2px(1),
                lines.size() > 0 ? ((RelativeLayout.LayoutParams) lines.peek().getLayoutParams()).topMargin
                        : defaultHeight);

        params.leftMargin = Util.dp2px(10);
        params.topMargin = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        verticalLine.setBackgroundColor(Color.argb(255, 246, 213, 244));
        verticalLine.setLayoutParams(params);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The note is read once; on a later resume it keeps the text stored on it at pause.
        if (note == null) {
            index = 0;
            initNote();
        }
        // Runs on every resume, so the text and rules always reflect note's current text.
        initStrings(this.getView());
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);

        // With the keyboard toggle above, focus puts the cursor in the note for typing.
        textNote.requestFocus();

        try {
            WebtrendsDataCollector.getInstance().onScreenView(
                    "/Let's talk/My Questions/Question edit",
                    "Question edit view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }

    }

    // Initiates note that is displayed
    private void initNote() {

        long id = -1;
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so id keeps -1 only when there are no
            // arguments.
            id = getArguments().getLong("note_id");
            notes = getArguments().getParcelableArrayList("notes");
            index = getArguments().getInt("note_position");
        }

        if (id != -1) {
            note = notes.get(index);
        } else {
            // Used when the id is -1 (from the add button) or there are no arguments.
            note = new Note();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textNote.getWindowToken(), 0);
        // Stores the text only on note, not in the database; only Done writes it there.
        note.setText(textNote.getText().toString());
    }

    private void initStrings(View view) {
        textNote.setText(note.getText());
        textNote.setTextColor(Color.BLACK);
        textNote.setTextSize(16);

        Typeface face = MyMoodApplication.getNormalFont();
        textNote.setTypeface(face);

        textNote.requestFocus();

        textNote.post(new Runnable() {

            @Override
            public void run() {
                numOfLines = textNote.getLineCount();
                drawHorizontalLines();
            }
        });
    }

    @Override
    public boolean navBarOnDoneButton(View v) {

        // Copies the text before the add-or-update choice, so the saved note carries what is on
        // screen.
        note.setText(textNote.getText().toString());

        if (note.getId() == -1) {
            getDbHelper(getActivity()).addNote(note);
        } else {
            getDbHelper(getActivity()).updateNote(note);
        }
        // After saving, the editor closes.
        getFragmentActivity().popFragment();

        return true;
    }

    protected static EncryptedDBHelper getDbHelper(Context context) {
        // Returns the static helper if it is set; otherwise it builds a new EncryptedDBHelper on
        // the application context.
        return dbHelper == null ? new EncryptedDBHelper(context.getApplicationContext()) : dbHelper;
    }

}
