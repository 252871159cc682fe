/*
 * Builds a list screen from a downloaded JSON file of segments, turning their non-empty item lists
 * into rows. While the intro video has not been marked watched, a video row leads the list.
 * Tapping a row pushes a text page, a notes page or the video onto the hosting activity. The video
 * path joins a name read from the downloaded settings file onto the external storage directory,
 * and both the row handler and the nav bar intro button build it the same way. Opening the video
 * either way marks it watched in the application object. onCreateView reads that flag to show
 * either the video row or the intro button.
 */
package com.priveren.letstalk.sections.q_a;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.SelfCareDataContainer;
import com.priveren.letstalk.model.SelfCareDataSegment;
import com.priveren.letstalk.sections.self_care.SelfCareAdapter;
import com.priveren.letstalk.sections.self_care.SelfCareData;
import com.priveren.letstalk.sections.self_care.SelfCareTextFragment;
import com.priveren.letstalk.sections.self_care.VideoFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDepressionFragment extends MyMoodFragment {

    private ListView listView;
    private ArrayList<SelfCareData> listOptions;
    private SelfCareDataContainer QAcontainer;
    private boolean introWatched;
    /**
     * The listener reads listOptions by position, so it relies on the adapter being built over
     * this same list in the same order. When the intro row is present it sits at position 0 and
     * content rows start at 1.
     */
    private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            SelfCareData data = listOptions.get(position);

            switch (data.getType()) {
                // Passes the row's title, HTML path and background image to the text fragment
                // under the keys it reads from its arguments.
                case TEXT:
                    SelfCareTextFragment scd = new SelfCareTextFragment();
                    Bundle args = new Bundle();
                    args.putString("selfCareTitle",
                            data.getText());
                    args.putString("htmlPath",
                            data.getDataPath());
                    args.putString("backgroundImage",
                            data.getImage());
                    scd.setArguments(args);
                    getFragmentActivity()
                            .pushFragment(scd);
                    break;
                case NOTES:
                    getFragmentActivity()
                            .pushFragment(new QANoteFragment());
                    break;
                case VIDEO:
                    Bundle videoArgs = new Bundle();
                    // If the settings object has no such key, getString throws a JSONException,
                    // which is only logged. videoName then stays empty and the built path ends in
                    // a slash.
                    String videoName = "";
                    try {
                        JSONObject settingsJson = (JSONObject) JSONManager.getJSONObjectFromFile(getActivity()
                                .getFilesDir().getPath() + "/Download", "app_settings.json", "settings");
                        videoName = settingsJson.getString("about_depression_video");
                    } catch (JSONException e) {
                        CustomLog.e("Error", e.getLocalizedMessage());
                    }
                    // The file sits under a dot-prefixed folder in external storage, named by a
                    // resource string. navBarOnIntroButton builds the same path.
                    String path = Environment.getExternalStorageDirectory().toString() +
                            "/." +
                            getActivity().getResources().getString(R.id.sqllog) +
                            "/" +
                            videoName;
                    videoArgs.putString("videoPath", path);
                    videoArgs.putInt("backgroundImage", com.priveren.letstalk_fr.R.drawable.bg);
                    // openVideoFragment also sets the watched flag, so the next time this view is
                    // created it has no leading video row and shows the intro button instead.
                    openVideoFragment(videoArgs);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AboutDepressionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(com.priveren.letstalk_fr.R.layout.fragment_mindfulness,
                container, false);

        listView = (ListView) rootView.findViewById(com.priveren.letstalk_fr.R.id.listMindfulness);

        listOptions = new ArrayList<SelfCareData>();

        // Reads the segment container from aboutDepression.json in the Download folder under the
        // app's files directory.
        QAcontainer = (SelfCareDataContainer) JSONManager.getObjectFromJSON(SelfCareDataContainer.class, getActivity().getFilesDir().getPath()
                + "/Download", "aboutDepression.json", null);
        introWatched = ((MyMoodApplication) getActivity().getApplication())
                .isAboutDepressionVideoWatched();

        //Take out empty segments
        for (Iterator<SelfCareDataSegment> it = QAcontainer.items.iterator(); it.hasNext(); )
            if (it.next().items.isEmpty()) it.remove();
        //If we actually have segments, put them on screen
        if (QAcontainer.items.size() > 0) {

            // One video row leads the list while the intro is unwatched.
            if (!introWatched)
                listOptions.add(new SelfCareData("", -1, SelfCareData.Type.VIDEO));

            // Empty segments were dropped above through the iterator's own remove, which avoids a
            // concurrent modification error during the loop. Rows follow segment order, then item
            // order. For example, segments of 2 and 3 items with the intro unwatched give 6 rows,
            // with content at positions 1 to 5.
            for (SelfCareDataSegment seg : QAcontainer.items) {

                for (com.priveren.letstalk.model.SelfCareData data : seg.items) {
                    // Converts each model item into this section's row type, using the activity as
                    // context.
                    listOptions.add(new SelfCareData(data, getActivity()));
                }
            }

        }

        listView.setAdapter(new SelfCareAdapter(rootView.getContext(),
                listOptions, R.drawable.icon));
        listView.setOnItemClickListener(OnListItemClick);


        navBar.showBackButton(true);
        // The intro button shows only once the video is marked watched, the inverse of the rule
        // for the leading video row.
        navBar.showIntroButton(((MyMoodApplication) getActivity().getApplication()).isAboutDepressionVideoWatched());
        // Just below, the adapter is disabled; onResume enables it again 500 ms later, so rows do
        // not respond to taps right after the screen appears.
        navBar.commitButtonTransitions();

        // disable for 1/2 sec
        ((SelfCareAdapter) listView.getAdapter()).setEnabled(false);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runnable reads the adapter from listView again when it runs, 500 ms after each
        // resume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((SelfCareAdapter) listView.getAdapter()).setEnabled(true);
            }
        }, 500);

        //Analytics
        try {
            // Reports a screen view to analytics. An invalid-parameter exception is written to the
            // collector's log rather than passed on.
            WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/About depression/About depression",
                    "About depression view",
                    "view",
                    null,
                    null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    @Override
    public boolean navBarOnIntroButton(View v) {
        // Sets the flag before pushing the video, the same effect as tapping the video row.
        getMyMoodApplication().setAboutDepressionVideoWatched();

        VideoFragment vf = new VideoFragment();
        Bundle args = new Bundle();
        String videoName = "";
        try {
            JSONObject settingsJson = (JSONObject) JSONManager.getJSONObjectFromFile(getActivity()
                    .getFilesDir().getPath() + "/Download", "app_settings.json", "settings");
            videoName = settingsJson.getString("about_depression_video");
        } catch (JSONException e) {
            CustomLog.e("Error", e.getLocalizedMessage());
        }
        String path = Environment.getExternalStorageDirectory().toString() +
                "/." +
                getActivity().getResources().getString(R.id.sqllog) +
                "/" +
                videoName;
        args.putString("videoPath", path);
        args.putInt("backgroundImage", com.priveren.letstalk_fr.R.drawable.bg);
        vf.setArguments(args);
        getFragmentActivity().pushFragment(vf);


        return true;
    }

    /**
     * Used by the video row, which supplies the videoPath and backgroundImage arguments.
     */
    public void openVideoFragment(Bundle args) {
        getMyMoodApplication().setAboutDepressionVideoWatched();
        VideoFragment vf = new VideoFragment();
        vf.setArguments(args);

        getFragmentActivity().pushFragment(vf);
    }

}
