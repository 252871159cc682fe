package com.priveren.letstalk.splash;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.priveren.letstalk.DashboardFragment;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroFragment extends MyMoodFragment {

	private VideoView videoViewIntro;
	private MediaController mc;
	/**
	 * Defaults to true, so with no arguments or no flag the fragment behaves as opened from the
	 * splash screen.
	 */
	private boolean isStartedFromSplash = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_intro, container,false);
		Bundle args = getArguments();
		if (args != null) {
			isStartedFromSplash = args.getBoolean("isStartedFromSplash", true);
		}

		videoViewIntro = (VideoView)view.findViewById(R.id.videoViewIntro);
		mc = new MediaController(getActivity());
		videoViewIntro.setMediaController(mc);

		// Tapping anywhere hides the intro image and starts the video; bringToFront keeps the
		// video above the background image.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				videoViewIntro.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.imageIntroBg).setVisibility(View.GONE);
				videoViewIntro.setBackgroundColor(Color.TRANSPARENT);
				videoViewIntro.start();
				videoViewIntro.bringToFront();
			}
		});

		navBar.hideAllButtons();
		navBar.showCloseButton(true);
		navBar.commitButtonTransitions();			

		// If app_settings.json cannot be read, settings is null and getString throws a
		// NullPointerException, which the JSONException catch does not handle.
		JSONObject settings = ((JSONObject)JSONManager.getJSONObjectFromFile(getActivity().getFilesDir().getPath()+ "/Download" , "app_settings.json", "settings"));
		String filename = "";
		try {
			filename = settings.getString("intro_video");
			// Before API 10 a "__androidfallback" suffix goes before the extension, e.g.
			// "intro.mp4" becomes "intro__androidfallback.mp4". A name without a dot gives
			// lastIndexOf -1 and substring throws.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1){
				// Older devices play a fallback version of the video
				String newFilename = filename.substring(0, filename.lastIndexOf('.'));
				newFilename += "__androidfallback";
				newFilename +=  filename.substring(filename.lastIndexOf('.'), filename.length());
				filename = newFilename;
				CustomLog.d("Video filename = " + filename);
			}
		} catch (JSONException e) {
			CustomLog.e("Error", e.getLocalizedMessage());
		}

		// The video is read from a hidden folder on external storage; its name is a string
		// resource looked up under an sqlcipher id.
		File introVideoFile = new File(Environment.getExternalStorageDirectory().toString() + "/."+getActivity().getResources().getString(net.sqlcipher.R.id.sqllog)+"/"+filename);
		CustomLog.d(introVideoFile.getAbsolutePath());
		// If the file is missing, no URI is set and start() plays nothing.
		if (introVideoFile.exists()) {
			Uri uri = Uri.fromFile(introVideoFile);
			videoViewIntro.setVideoURI(uri);
		}

		if (!isStartedFromSplash) {
			view.findViewById(R.id.imageIntroBg).setVisibility(View.GONE);
			videoViewIntro.setBackgroundColor(Color.TRANSPARENT);
			videoViewIntro.start();
			videoViewIntro.bringToFront();
			
		} else {
			// From the splash screen the video stays hidden until the first tap.
			videoViewIntro.setVisibility(View.GONE);
		}

		return view ;
	}

	@Override 
	public void onPause() {
		super.onPause();
		// Putting the background back while paused keeps the video area from showing blank or
		// black on return.
		videoViewIntro.setBackgroundResource(R.drawable.background_repeteable);
	}
	@Override
	public void onResume() { 
		super.onResume();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Intro video", "Intro video view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException exception) {
        	WebtrendsDataCollector.getLog().e(exception.getMessage());        	
        }		
	}

	@Override
	public boolean navBarOnCloseButton(View v) {
		// go to dashboard when started from splash, otherwise go back.
		if ( isStartedFromSplash ) {
			// From the splash screen nothing sits below this fragment, so the dashboard replaces
			// it instead of popping.
			getFragmentActivity().replaceFragment(new DashboardFragment());
		} else {
			getFragmentActivity().popFragment();
		}
		return true;
	}

}
