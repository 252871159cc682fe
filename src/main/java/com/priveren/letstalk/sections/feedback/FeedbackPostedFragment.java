/*
 * Confirmation screen pushed after a feedback submit. It adds a close button to the nav bar, fills
 * in the thank-you texts and logs a Webtrends screen view on every resume. Close finishes the host
 * activity.
 */
package com.priveren.letstalk.sections.feedback;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class FeedbackPostedFragment extends MyMoodFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback_posted, container, false);

        // Unlike FeedbackFragment, this does not call hideAllButtons first, so close is added to
        // whatever button state is already set.
        navBar.showCloseButton(true);
        navBar.commitButtonTransitions();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        initStrings();

        try {
            WebtrendsDataCollector dcollector = WebtrendsDataCollector.getInstance();
            dcollector.onScreenView("/Let's talk/Feedback/Feedback sent", "Feedback sent view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    private void initStrings() {
        // The "thankYou" text goes into the textHeadline view, and the "feedbackSubmitted" text
        // goes into the textThankYou view below it.
        TextView textThankYou = (TextView) getView().findViewById(R.id.textHeadline);
        textThankYou.setText(MyMoodApplication.getSpanned("thankYou"));
        textThankYou.setTextColor(0xff000000);
        Typeface font = MyMoodApplication.getNormalFont();
        textThankYou.setTypeface(font);

        TextView textFeedbackPosted = (TextView) getView().findViewById(R.id.textThankYou);
        textFeedbackPosted.setText(MyMoodApplication.getSpanned("feedbackSubmitted"));
        textFeedbackPosted.setTextColor(0xff000000);
        textFeedbackPosted.setTypeface(font);
    }

    @Override
    public boolean navBarOnCloseButton(View v) {
        // Finishing through the activity sets its normal result, the same as a skip.
        getFragmentActivity().finish();
        return true;
    }
}
