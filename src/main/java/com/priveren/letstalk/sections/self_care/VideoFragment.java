/*
 * Plays a local video file with media controls, an optional caption and an optional background
 * image, all taken from the fragment's arguments. Playback starts in onCreateView and again in
 * each onResume. onPause puts a drawable background onto the video view. Devices on older API
 * levels are given a differently named fallback file.
 */
package com.priveren.letstalk.sections.self_care;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.File;

public class VideoFragment extends MyMoodFragment {
	private VideoView videoView;
	private MediaController mc;
	private ImageView imgBackground;
	private TextView textVideoCaption;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_video, container, false);

		videoView = (VideoView) view.findViewById(R.id.videoView1);
		// Arguments are required here. videoPath must be set, while videoCaption and
		// backgroundImage are optional.
		Bundle args = getArguments();

		// Path
		String videoPath = args.getString("videoPath");

		// check the API

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Insert the fallback suffix before the extension
			String temp ;

			// Below GINGERBREAD_MR1, the suffix goes before the last dot, so '/videos/clip.mp4'
			// becomes '/videos/clip__androidfallback.mp4'.
			temp = videoPath.substring(0, videoPath.lastIndexOf('.'));
			temp += "__androidfallback";
			temp += videoPath.substring(videoPath.lastIndexOf('.'), videoPath.length());

			videoPath = temp;
			CustomLog.d("Video path = " + videoPath);
		}
		// videoPath is treated as a filesystem path and turned into a file URI.
		File videoFile = new File(videoPath);
		Uri uri = Uri.fromFile(videoFile);

		

		mc = new MediaController(view.getContext());
		videoView.setMediaController(mc);
		videoView.setVideoURI(uri);

		// Caption
		String videoCaption = args.getString("videoCaption");
		textVideoCaption = (TextView) view.findViewById(R.id.textVideoCaption);

		// A null or empty caption hides the caption view entirely.
		if (videoCaption == null || videoCaption.length() == 0) {
			textVideoCaption.setVisibility(View.GONE);
		} else {
			// Set text
			textVideoCaption.setText(videoCaption);

			// Set normal typeface
			Typeface face = MyMoodApplication.getNormalFont();
			textVideoCaption.setTypeface(face);
		}

		// Image
		imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
		// This is a drawable resource id, and -1 means none was passed, in which case the image
		// view is hidden.
		int imgResource = args.getInt("backgroundImage", -1);
		if (imgResource != -1) {
			imgBackground.setImageResource(imgResource);
		} else {
			imgBackground.setVisibility(View.GONE);
		}

		navBar.showCloseButton(true);
		navBar.commitButtonTransitions();

		// A transparent background lets the video surface show through; onPause sets a drawable
		// again and onResume clears it.
		videoView.setBackgroundColor(Color.TRANSPARENT);
		// A failure to start is only logged, so the view is still returned.
		try {
			videoView.start();
		} catch (Exception e) {
			CustomLog.d(e.getLocalizedMessage());
		}
		// Raises the video view to the top of its parent's drawing order.
		videoView.bringToFront();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.setBackgroundColor(Color.TRANSPARENT);
		// Restarts playback each time the fragment returns, after onPause covered the view with a
		// drawable.
		videoView.start();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Video", "Video view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.setBackgroundResource(R.drawable.background_repeteable);
	}
}
