/*
 * Shows the "My Questions" screen, with two entry rows (example questions and the user's own
 * notes) and, until the intro video has been watched, a tappable intro panel. Both the intro panel
 * and the navigation bar's intro button read the video file name from the downloaded settings JSON
 * and hand the path to openVideoFragment. openVideoFragment also records in the application that
 * the video was watched. That flag decides, the next time the view is built, whether the panel or
 * the intro button is offered. The two entry rows are disabled when the view is built and only
 * re-enabled half a second after each onResume.
 */
package com.priveren.letstalk.sections.q_a;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.sections.self_care.SelfCareTextFragment;
import com.priveren.letstalk.sections.self_care.VideoFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends MyMoodFragment
{
	private RelativeLayout	introPanel;
	/**
	 * Read once per onCreateView from the application. It makes the intro panel and the navigation
	 * bar's intro button mutually exclusive: the panel is offered only when this is false, and the
	 * button only when it is true.
	 */
	private boolean			introWatched;
	private ImageView		playButton;
	private RelativeLayout	examples;
	private TextView		textViewExample;
	private RelativeLayout	notes;
	private TextView		textViewNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_questions, container, false);

		view.setClickable(true);

		introPanel = (RelativeLayout) view.findViewById(R.id.questions_intro_panel);
		introWatched = ((MyMoodApplication) getActivity().getApplication()).isQuestionsVideoWatched();

		// When the video was already watched, the panel is not touched and keeps whatever
		// visibility the layout gives it.
		if (!introWatched)
		{
			introPanel.setVisibility(RelativeLayout.VISIBLE);
			introPanel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					String videoName = "";
					try
					{
						// Looks up the "questions_video" key in the "settings" object of
						// app_settings.json under the internal files directory's Download folder.
						// If a JSONException is thrown, videoName stays empty, so the path built
						// below ends at the directory.
						JSONObject jobject = (JSONObject) JSONManager.getJSONObjectFromFile(getActivity().getFilesDir().getPath()+"/Download", "app_settings.json", "settings");
						videoName = jobject.getString("questions_video");
					}
					catch (JSONException exception)
					{
						CustomLog.e("Error",exception.getLocalizedMessage());	
					}
					// Path is the external storage root, then "/.", then a resource string used as
					// a folder name, then "/" and the video name. navBarOnIntroButton builds it
					// the same way, so both entry points play the same file.
					args.putString("videoPath", Environment.getExternalStorageDirectory().toString() + "/." + getActivity().getResources().getString(net.sqlcipher.R.id.sqllog) + "/" + videoName);
					args.putInt("backgroundImage", R.drawable.bg);
					openVideoFragment(args);
				}
			});
		}

		navBar.showBackButton(true);
		// The intro button appears only once the video has been watched, because first-time users
		// get the intro panel instead.
		navBar.showIntroButton(introWatched);
		navBar.commitButtonTransitions();

		Typeface face = MyMoodApplication.getNormalFont();

		examples = (RelativeLayout) view.findViewById(R.id.question_examples);
		textViewExample = (TextView) view.findViewById(R.id.question_examples_text);
		ImageView imageViewExample = (ImageView) view.findViewById(R.id.question_examples_image);
		textViewExample.setTypeface(face);
		imageViewExample.setImageResource(R.drawable.my_questions_entry_points_li_examples_of_questions_for_your_doctor);

		examples.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SelfCareTextFragment selfCareFragment = new SelfCareTextFragment();
				Bundle args = new Bundle();
				args.putString("selfCareTitle", "");
				// The HTML page and the background are passed by name as strings, while the video
				// fragment gets its background as a drawable resource id.
				args.putString("htmlPath", "exampleQuestions.html");
				args.putString("backgroundImage","my_questions_examples_subpage");
				selfCareFragment.setArguments(args);
				getFragmentActivity().pushFragment(selfCareFragment);
			}
		});

		notes = (RelativeLayout) view.findViewById(R.id.notes);
		textViewNotes = (TextView) view.findViewById(R.id.notes_text);
		ImageView imageViewNotes = (ImageView) view.findViewById(R.id.notes_image);
		textViewNotes.setTypeface(face);
		imageViewNotes.setImageResource(R.drawable.my_questions_entry_points_li_add_own_notes);

		notes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentActivity().pushFragment(new NoteListFragment());
			}
		});

		// Both rows start unclickable; the runnable posted in onResume enables them after 500 ms.
		// Taps in that first half second therefore push nothing.
		examples.setClickable(false);
		notes.setClickable(false);
		if (playButton != null)
			playButton.setClickable(false);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Labels are reapplied from MyMoodApplication.getString on every resume, not only when the
		// view is created.
		initStrings();

		// onResume runs on the main thread, so this Handler, and the delayed runnable it posts,
		// use the main looper.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				examples.setClickable(true);
				notes.setClickable(true);
				if (playButton != null)
					playButton.setClickable(true);
			}
		}, 500);

		// **************************************
		// WEBTRENDS
		// **************************************
		try 
		{
			// Reports a screen view to Webtrends; a parameter error is only logged and does not
			// affect the screen.
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/My Questions/My Questions", "My Questions view", "view", null, null);
		} 
		catch (IllegalWebtrendsParameterValueException e) 
		{
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}

	}

	private void initStrings()
	{
		textViewExample.setText(MyMoodApplication.getString("examplesOfQuestions"));
		textViewNotes.setText(MyMoodApplication.getString("addComment"));
	}

	@Override
	public boolean navBarOnIntroButton(View v)
	{
		Bundle args = new Bundle();
		String videoName = "";
		try
		{
			JSONObject jobject = (JSONObject) JSONManager.getJSONObjectFromFile(getActivity().getFilesDir().getPath()+"/Download", "app_settings.json", "settings");
			videoName = jobject.getString("questions_video");
		}
		catch (JSONException exception)
		{
			CustomLog.e("Error",exception.getLocalizedMessage());	
		}
		args.putString("videoPath", Environment.getExternalStorageDirectory().toString() + "/." + getActivity().getResources().getString(net.sqlcipher.R.id.sqllog) + "/" + videoName);
		args.putInt("backgroundImage", R.drawable.bg);
		openVideoFragment(args);
		return true;
	}

	public void openVideoFragment(Bundle args)
	{
		// The watched flag is set before the push, so any later onCreateView hides the panel and
		// shows the intro button.
		getMyMoodApplication().setQuestionsVideoWatched();
		VideoFragment vf = new VideoFragment();
		vf.setArguments(args);
		getFragmentActivity().pushFragment(vf);
	}
}
