/*
 * Shows three picker questions and reports the picked values as a Webtrends button-click event
 * that carries a survey id, the question order and a semicolon-joined answer string. The
 * preference "firstFeedbackGiven" selects the round. While it is absent, submit uses the round-one
 * id and then sets it. Once it is present, submit uses the round-two id and sets
 * "secondFeedbackGiven". Skip sets the same flags without sending anything and finishes the
 * activity. Submit pushes FeedbackPostedFragment. After layout, a delayed task resets the pickers
 * and stretches the form to fill the screen.
 */
package com.priveren.letstalk.sections.feedback;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.controls.feedback_picker.FeedbackPickerControl;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends MyMoodFragment {
    /**
     * Bound in onCreateView and read later by the delayed layout task and by the submit listener.
     */
    private FeedbackPickerControl question1;
    private FeedbackPickerControl question2;
    private FeedbackPickerControl question3;

    /**
     * Holds -1 until a submit, which overwrites each answer with the picker's current getHours
     * value.
     */
    private int question1Answer = -1;
    private int question2Answer = -1;
    private int question3Answer = -1;

    /**
     * Custom parameter keys attached to the submit event.
     */
    private static final String surveyIdKey = "WT.z_surveyid";  // identifier of the survey
    private static final String surveyQuestionsKey = "WT.z_surveyq";   // question order
    private static final String surveyAnswersKey = "WT.z_surveya";   // answers

    /**
     * Round one is used until "firstFeedbackGiven" exists in the default preferences, and round
     * two after that.
     */
    private static final String surveyId1 = "2013_Android_round1";
    private static final String surveyId2 = "2013_Android_round2";
    /**
     * Fixed question order that matches the three semicolon-separated answer slots.
     */
    private static final String surveyQuestions = "1;2;3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        question1 = (FeedbackPickerControl) view.findViewById(R.id.feedbackPickerControl1);
        question2 = (FeedbackPickerControl) view.findViewById(R.id.feedbackPickerControl2);
        question3 = (FeedbackPickerControl) view.findViewById(R.id.feedbackPickerControl3);

        // Every button is hidden and only skip is re-enabled before the changes are committed.
        navBar.hideAllButtons();
        navBar.showSkipButton(true);
        navBar.commitButtonTransitions();

		/*
         * Layout of this fragment is a bit tricky since we want to start the feedback form from top,
		 * as a small box if remaining white space is available but ever growing when the page is full.
		 * That's why we need to finish the layout first and check the rough size of the form, in order
		 * to later set the right (minimum) size in layout params. Has to be done after the layout has
		 * been built because only then we know the real size of the form.
		 */
        Handler handler = new Handler();
        // The Handler is created on the thread running onCreateView, so the task runs there 200 ms
        // later, after the first layout pass.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to lay out when the form was left (skipped, submitted or rotated) first.
                if (getView() == null)
                    return;
                // Each picker is set to 3. A question left untouched therefore submits 3, and any
                // value picked within the first 200 ms is overwritten.
                question1.setHours(3);
                question2.setHours(3);
                question3.setHours(3);

                int feedbackContainerHeight = getView().findViewById(R.id.feedbackContainer).getHeight();
                // This is the space available above the nav bar. For example, a screen height of
                // 1280 minus a 100 px nav bar gives 1180.
                int maxHeight = (int) (Util.getScreenHeight() - getActivity().findViewById(R.id.navigation_bar).getHeight());
                // A form already at least as tall as maxHeight keeps its layout and grows with its
                // content.
                if (feedbackContainerHeight < maxHeight) {
                    // Continuing the example: a 900 px form is given a fixed height of 1180 minus
                    // dp2px(25), which is 1130 when 25 dp equals 50 px. The new params replace the
                    // old ones, with width set to MATCH_PARENT.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, maxHeight - Util.dp2px(25));
                    getView().findViewById(R.id.feedbackContainer).setLayoutParams(params);
                    getView().invalidate();
                }
            }
        }, 200);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The texts, fonts and submit listener are reapplied on every resume, not just once.
        initStrings();

        try {
            WebtrendsDataCollector dcollector = WebtrendsDataCollector.getInstance();
            // A rejected parameter is only logged, and the screen stays usable.
            dcollector.onScreenView("/Let's talk/Feedback/Enter feedback", "Enter feedback view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each label gets its localized text from MyMoodApplication.getSpanned by key. Labels are
     * drawn in opaque black, the headline in bold and the submit button in white.
     */
    private void initStrings() {
        Typeface font = MyMoodApplication.getNormalFont();

        TextView headline = (TextView) getView().findViewById(R.id.textHeadline);
        headline.setText(MyMoodApplication.getSpanned("feedbackHeadline"));
        headline.setTextColor(0xff000000);
        headline.setTypeface(MyMoodApplication.getBoldFont());

        TextView textFeedback = (TextView) getView().findViewById(R.id.textFeedbackText);
        textFeedback.setText(MyMoodApplication.getSpanned("feedback"));
        textFeedback.setTextColor(0xff000000);
        textFeedback.setTypeface(font);

        TextView textQuestion1 = (TextView) getView().findViewById(R.id.textQuestion1);
        textQuestion1.setText(MyMoodApplication.getSpanned("question1"));
        textQuestion1.setTextColor(0xff000000);
        textQuestion1.setTypeface(font);

        TextView textQuestion2 = (TextView) getView().findViewById(R.id.textQuestion2);
        textQuestion2.setText(MyMoodApplication.getSpanned("question2"));
        textQuestion2.setTextColor(0xff000000);
        textQuestion2.setTypeface(font);

        TextView textQuestion3 = (TextView) getView().findViewById(R.id.textQuestion3);
        textQuestion3.setText(MyMoodApplication.getSpanned("question3"));
        textQuestion3.setTextColor(0xff000000);
        textQuestion3.setTypeface(font);

        Button btnSubmit = (Button) getView().findViewById(R.id.btnSubmit);
        btnSubmit.setText(MyMoodApplication.getSpanned("submit"));
        btnSubmit.setTextColor(0xffffffff);
        btnSubmit.setTypeface(font);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answers are read from the pickers at the moment of the click, not tracked as
                // the user moves them.
                question1Answer = question1.getHours();
                question2Answer = question2.getHours();
                question3Answer = question3.getHours();

                CustomLog.d("Feedback answers = (" + question1Answer + "," + question2Answer + "," + question3Answer + ")");

                WebtrendsDataCollector dcollector = WebtrendsDataCollector.getInstance();
                Map<String, String> customData = new HashMap<String, String>();
                String surveyId;
                // The same flag is tested again after the event is sent, so one click both reads
                // and advances the round.
                if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("firstFeedbackGiven")) {
                    surveyId = surveyId1;
                }
                else {
                    surveyId = surveyId2;
                }
                CustomLog.d("surveyId = " + surveyId);
                customData.put(surveyIdKey, surveyId);
                customData.put(surveyQuestionsKey, surveyQuestions);
                StringBuilder s = new StringBuilder();
                // A 0 answer is written as an empty slot. For example, answers 3, 0 and 5 give
                // "3;;5".
                s.append(question1Answer != 0 ? question1Answer : "");
                s.append(";");
                s.append(question2Answer != 0 ? question2Answer : "");
                s.append(";");
                s.append(question3Answer != 0 ? question3Answer : "");
                customData.put(surveyAnswersKey, s.toString());

                try {
                    // A failed send is only logged. The flags are still updated and the
                    // confirmation is still pushed.
                    dcollector.onButtonClick("/MyMood/button/click", "My Mood send feedback Button Click", "click", customData);
                } catch (IllegalWebtrendsParameterValueException e) {
                    WebtrendsDataCollector.getLog().e(e.getMessage());
                    CustomLog.e("ERROR", e.getLocalizedMessage());
                }

                // commit() writes synchronously, so a skip or submit right after this already sees
                // the new flag. Every later submission then uses the round-two id and sets
                // "secondFeedbackGiven" again.
                if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("firstFeedbackGiven"))
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                                     .edit()
                                     .putBoolean("firstFeedbackGiven", true)
                                     .commit();
                else
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                                     .edit()
                                     .putBoolean("secondFeedbackGiven", true)
                                     .commit();

                // Back navigation from the confirmation screen is handled by the activity's
                // navBarOnBackButton and popFragment.
                getFragmentActivity().pushFragment(new FeedbackPostedFragment());
            }
        });
    }

    @Override
    public boolean navBarOnSkipButton(View v) {
        // Skipping advances the round exactly as a submit would, but sends no analytics event.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("firstFeedbackGiven"))
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                             .edit()
                             .putBoolean("firstFeedbackGiven", true)
                             .commit();
        else
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                             .edit()
                             .putBoolean("secondFeedbackGiven", true)
                             .commit();
        // This goes through the activity's finish override, which sets the result before closing.
        getFragmentActivity().finish();
        return true;
    }
}
