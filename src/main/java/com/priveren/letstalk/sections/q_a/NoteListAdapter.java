/*
 * Turns a list of notes into rows, each showing a shortened preview of the note's text in the
 * app's normal font.
 */
package com.priveren.letstalk.sections.q_a;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class NoteListAdapter extends ArrayAdapter<Note> {
    private final Context context;
    private final ArrayList<Note> data;

    public NoteListAdapter(Context context, ArrayList<Note> data) {
        super(context, R.layout.list_row_mindfulness, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Typeface face = MyMoodApplication.getNormalFont();

        // Each call inflates a new row; convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_row_mindfulness, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.listItem);
        textView.setText(trim(data.get(position).getText()));
        textView.setTypeface(face);
        return rowView;
    }

    /**
     * If a newline comes before the last character, the text is cut just before a second newline,
     * so "a\nb\nc" gives "a\nb". With only one inner newline the text is returned whole, whatever
     * its length. With no newline, or only a trailing one, text longer than 55 characters becomes
     * its first 55 plus "...".
     */
    private String trim(String text) {
        int idxOfNewLine = text.indexOf("\n");
        if (idxOfNewLine != -1 && idxOfNewLine < text.length() - 1) {
            idxOfNewLine = text.indexOf("\n", text.indexOf("\n") + 1);
            if (idxOfNewLine != -1 && idxOfNewLine > 0) { //second newline exists
                text = text.substring(0, idxOfNewLine);
            }
        } else { // no newline char, or only a trailing one
            if (text.length() > 55) {
                text = text.substring(0, 55) + "...";
            }
        }
        return text;
    }
}
