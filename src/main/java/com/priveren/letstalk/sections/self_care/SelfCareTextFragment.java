/*
 * Shows one self-care entry: an HTML page read from the app's Download folder into a WebView, with
 * an optional image from the density-specific assets above it. Both come from the arguments set by
 * SelfCareFragment. The content is loaded in onResume, so it is read again each time the fragment
 * comes back. Without arguments the inflated layout is left as it is.
 */
package com.priveren.letstalk.sections.self_care;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class SelfCareTextFragment extends MyMoodFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_self_care_details, container, false);

		navBar.hideAllButtons();
		navBar.showBackButton(true);
		navBar.commitButtonTransitions();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initStrings(getView());
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Content", "Content page view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	 
	private void initStrings(View view) {
		Bundle args = getArguments();
		if (args != null) {
			WebView wv = (WebView) view.findViewById(R.id.webView);
			// The WebView is made transparent so the layout behind the page shows through.
			wv.setBackgroundColor(Color.TRANSPARENT);

			// ********************************************

			File htmlFile = new File(getActivity().getFilesDir() + "/Download/" + args.getString("htmlPath"));
			try {
				BufferedReader br = new BufferedReader(new FileReader(htmlFile));
				String line;

				// Lines are joined without their line breaks, so the HTML arrives as a single
				// line.
				String results = "";
				while ((line = br.readLine()) != null) { // read next line of
															// data
					results += line;

				}
				br.close();

				// '<heade>'.length() - 1 is 6, the length of '<head>', so the cut falls just after
				// the first <head> tag. With the tag at index 10, the first part is characters 0
				// to 15 and the second part starts at 16. Without a <head> tag, indexOf gives -1
				// and both cuts fall at 5.
				String temp = results.substring(0, results.indexOf("<head>") + "<heade>".length() - 1);
				temp += results.substring(results.indexOf("<head>") + "<head>".length(), results.length());

				wv.loadDataWithBaseURL("", temp, "text/html", "UTF-8", "");

			} catch (Exception e) {
				// Any failure here, such as a missing file, is only logged, and nothing is loaded
				// into the WebView.
				CustomLog.e("Error", e.getLocalizedMessage());
			}

			ImageView imgTop = (ImageView) view.findViewById(R.id.imgTop);

			String image = Util.getDensitySting(getActivity()) + "/" + args.getString("backgroundImage") + ".png";
			if (image != null && !image.equals("")) {

				AssetManager assetManager = getActivity().getAssets();
				try {
					InputStream istr = assetManager.open(image);
					imgTop.setImageBitmap(BitmapFactory.decodeStream(istr));
					istr.close();
				} catch (IOException e) {
					// A missing asset hides the image view rather than leaving an empty image
					// area.
					CustomLog.e("Error", e.getLocalizedMessage());
					imgTop.setVisibility(View.GONE);
				}

			} else {
				imgTop.setVisibility(View.GONE);
			}

		}
	}
}
