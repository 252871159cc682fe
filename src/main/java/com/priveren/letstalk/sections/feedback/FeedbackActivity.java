/*
 * Runs the feedback form inside a fragment host. onCreate inflates the shared root layout,
 * configures Webtrends, registers the nav bar and shows a FeedbackFragment. The nav bar back
 * button first offers the event to the top fragment, then either pops a fragment or finishes.
 * popFragment finishes the activity once nothing is left on the back stack, and finish always sets
 * the activity result first.
 */
package com.priveren.letstalk.sections.feedback;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.MyMoodFragmentActivity;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;

public class FeedbackActivity extends MyMoodFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Most content displayed in fragment(s) in this app
        setContentView(R.layout.activity_root);
        findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);

        // initialize Webtrends
        WebtrendsConfigurator.ConfigureDC(this);

        // The nav bar is registered before the fragment is set, because FeedbackFragment hides and
        // shows navBar buttons while its view is created.
        setNavBar((ViewGroup) findViewById(R.id.navigation_bar));

        FeedbackFragment feedbackFragment = new FeedbackFragment();
        setFragment(feedbackFragment);
    }

    @Override
    public void onBackPressed() {
        // RESULT_NORMAL_RETURN_FROM_ACTIVITY is returned on every exit path, whether back, nav bar back or close, so
        // the caller can't tell a submit from a skip by the code.
        setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The skip and close buttons call finish() directly, so setting the result here covers
        // them as well as the nav bar back path.
        setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
        super.finish();
    }

    @Override
    public boolean navBarOnBackButton(View v) {
        CustomLog.d("RegisterMoodActivity navBarOnBackButton() onDisplayOrientationChange().getBackStackEntryCount() = " + getSupportFragmentManager().getBackStackEntryCount() + " act. = " + this);
        MyMoodFragment fr = getTopFragment();
        // A pop happens only when a top fragment exists, returns false from its own handler and
        // the back stack holds an entry. In every other case the activity finishes, including when
        // the fragment returns true.
        if (fr != null && !fr.navBarOnBackButton(v)
                && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            CustomLog.d("navBarOnBackButton() popping fr");
            popFragment();
        }
        else {
            finish();
        }

        // The event is always reported as consumed.
        return true;
    }

    @Override
    public void popFragment() {
        super.popFragment();

        // For example, a stack of one entry drops to 0 after the pop, so the activity closes
        // instead of staying open.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            finish();
        }
    }
}
