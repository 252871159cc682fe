/*
 * Shows the self-care list built from a downloaded JSON file and opens a text detail screen for a
 * tapped entry. fillLists runs in onCreateView and again in every onResume, so the JSON is reread
 * and the adapter replaced each time the screen returns. Clicks are ignored until 500 ms after
 * each resume, which keeps a quick double tap from pushing several detail fragments.
 */
package com.priveren.letstalk.sections.self_care;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.model.SelfCareDataContainer;
import com.priveren.letstalk.model.SelfCareDataSegment;
import com.priveren.letstalk.utils.JSONManager;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.ArrayList;
import java.util.Iterator;

public class SelfCareFragment extends MyMoodFragment {
	private ListView lvSelfCare;
	private ArrayList<SelfCareData> dataList;
	private SelfCareDataContainer container;
	/**
	 * This flag is shared between onResume's delayed task and the click listener, and both run on
	 * the main thread.
	 */
	boolean isListEnabled = false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_self_care, container, false);
		view.setClickable(true);
		lvSelfCare = (ListView) view.findViewById(R.id.listSelfCare);
		fillLists(view);

		navBar.hideAllButtons();
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isListEnabled = false;
		fillLists(getView());
		// Enable list after a time to avoid multiple activities starting
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				isListEnabled = true;
			}
		}, 500);
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Self care", "Self care view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}

	public void fillLists(View view) {

		// The JSON is read from Download/selfcare.json under the app's internal files directory on
		// each call.
		container = (SelfCareDataContainer) JSONManager.getObjectFromJSON(SelfCareDataContainer.class, getActivity().getFilesDir().getPath()
																										+ "/Download", "selfcare.json", null);

		dataList = new ArrayList<SelfCareData>();
		// Drop empty segments
		for (Iterator<SelfCareDataSegment> it = container.items.iterator(); it.hasNext();) {
			SelfCareDataSegment seg = it.next();
			if (seg.items.isEmpty()) {
				it.remove();
			}
		}

		int size = container.items.size();
		if (size > 0) {
			// Segments are flattened into one list in order, and no header entries are added, so
			// list positions match dataList indexes one to one.
			for (SelfCareDataSegment seg : container.items) {
				for (com.priveren.letstalk.model.SelfCareData data : seg.items) {

					dataList.add(new SelfCareData(data, getActivity()));

				}
			}

			
		}
		lvSelfCare.setAdapter(new SelfCareAdapter(getActivity(), dataList, -1));

		// Set click listener
		lvSelfCare.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(isListEnabled){
				SelfCareData data = dataList.get(position);

				SelfCareTextFragment scd = new SelfCareTextFragment();
				Bundle args = new Bundle();
				args.putString("selfCareTitle", data.getText());
				// The detail screen reads these three keys. htmlPath is relative to the Download
				// folder, and backgroundImage has no extension, as prepared in SelfCareData.
				args.putString("htmlPath", data.getDataPath());
				args.putString("backgroundImage", data.getImage());
				scd.setArguments(args);
				getFragmentActivity().pushFragment(scd);
			}
		}
	});
	}
}
