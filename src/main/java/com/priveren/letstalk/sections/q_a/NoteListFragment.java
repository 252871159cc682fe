/*
 * Shows notes saved in the encrypted database, using a list layout when any exist and a different
 * layout when there are none. Each time the screen resumes it reloads the notes and rebuilds the
 * list adapter and click listener over the fresh list. Tapping a note pushes a navigation fragment
 * carrying the whole list, the tapped position and that note's id. The add button pushes the note
 * editor with an id of -1.
 */
package com.priveren.letstalk.sections.q_a;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.Note;
import com.priveren.letstalk.utils.EncryptedDBHelper;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;

public class NoteListFragment extends MyMoodFragment {

    private ArrayList<Note> notes;
    private static EncryptedDBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View retView;
        // The layout is picked from the note count at creation time. onResume fills the list only
        // when notes exist.
        if (new EncryptedDBHelper(getActivity()).getAllNotes().size() != 0) {
            retView = inflater.inflate(R.layout.fragment_note_list, container, false);
        } else {
            retView = inflater.inflate(R.layout.fragment_note_view, container, false);
        }

        navBar.showAddButton(true);
        navBar.showBackButton(true);
        navBar.commitButtonTransitions();

        return retView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean navBarOnAddButton(View v) {
        MyMoodFragment fr = new QANoteFragment();
        Bundle args = new Bundle();
        // Uses -1 under the same note_id key that a list tap fills with a stored note's id.
        args.putLong("note_id", -1);
        fr.setArguments(args);

        getFragmentActivity().pushFragment(fr);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // The database is queried again on each resume, so notes saved in pushed screens appear on
        // return.
        if (new EncryptedDBHelper(getActivity()).getAllNotes().size() != 0) {
            fetchNotes();
            fillNoteList(getView());
        }

        //Analytics
        try {
            WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/My Questions/Questions list",
                    "Questions list view",
                    "view",
                    null,
                    null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    private void fetchNotes() {
        notes = new ArrayList<Note>();
        // The empty list made on the line above is replaced at once. The cast requires getAllNotes
        // to return an ArrayList at runtime.
        notes = (ArrayList<Note>) getDbHelper(getActivity()).getAllNotes();
    }

    @SuppressWarnings("deprecation")
    private void fillNoteList(View retView) {
        ListView lvNoteList;

        lvNoteList = (ListView) retView.findViewById(R.id.noteList);
        lvNoteList.setAdapter(new NoteListAdapter(getActivity(), notes));
        lvNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MyMoodFragment fr = new NoteNavigationFragment();
                Bundle args = new Bundle();
                // The whole list goes into the arguments, which putParcelableArrayList allows only
                // because Note is Parcelable. The position and the id are passed as well.
                args.putParcelableArrayList("notes", notes);
                args.putInt("note_position", position);
                args.putLong("note_id", notes.get(position).getId());
                args.putBoolean("isOpenedFromList", true);
                fr.setArguments(args);
                getFragmentActivity().pushFragment(fr);
            }
        });
    }

    /**
     * Returns the static helper when one is set. Otherwise it builds a new one on the application
     * context, so the helper does not hold a reference to the activity.
     */
    protected static EncryptedDBHelper getDbHelper(Context context) {
        return dbHelper == null ? new EncryptedDBHelper(context.getApplicationContext()) :
                dbHelper;
    }
}
