/*
 * Hosts RegisterMoodFragment as the first fragment, flagged as started from an alarm, inside the
 * shared root layout and navigation bar. The "isRootClosing" extra, true by default, decides
 * whether finish() launches RootActivity with CLEAR_TOP and "noPassword" before closing. Back
 * navigation pops pushed fragments until RegisterMoodFragment is on top, and then finishes the
 * activity.
 */
package com.priveren.letstalk.sections.mit_humor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.MyMoodFragmentActivity;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;

public class RegisterMoodActivity extends MyMoodFragmentActivity {

	/**
	 * Stays true unless the launching intent explicitly carries "isRootClosing".
	 */
	private boolean isRootClosing = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		
		findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
		WebtrendsConfigurator.ConfigureDC(this); 
		
    	Bundle extras = this.getIntent().getExtras();
    	if (extras != null && extras.containsKey("isRootClosing")) {
    		isRootClosing = extras.getBoolean("isRootClosing");
    	}
    	
    	setNavBar((ViewGroup)findViewById(R.id.navigation_bar));
    	
    	RegisterMoodFragment rmf = new RegisterMoodFragment();
        Bundle args = new Bundle();
        // Makes the fragment's save button finish this activity, rather than popping or replacing
        // the fragment.
        args.putBoolean("isStartedFromAlarm", true);
        rmf.setArguments(args);
        setFragment(rmf);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which may finish the activity through
		// finish() below.
		setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		if (isRootClosing) {
			Intent i = new Intent(RegisterMoodActivity.this, RootActivity.class);
			// CLEAR_TOP brings an existing RootActivity forward and removes the activities above
			// it in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("noPassword", true);
			startActivity(i);
		}
		setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
		super.finish();
	}

	@Override
	public boolean navBarOnBackButton(View b) {
		CustomLog.d("RegisterMoodActivity navBarOnBackButton() onDisplayOrientationChange().getBackStackEntryCount() = " + getSupportFragmentManager().getBackStackEntryCount() + " act. = " + this);
		
		MyMoodFragment f = getTopFragment();
		// Uses an exact class match: any other fragment on top, such as PickMoodFragment or
		// EnterMoodNoteFragment, is popped, and only the register screen itself ends the activity.
		if (!f.getClass().equals(RegisterMoodFragment.class)) {
			popFragment();
		} else {
			finish();
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CustomLog.d("Register mood activity finishing");
		// Leaving the foreground finishes the activity with RESULT_ROOT_SHOULD_FINISH, calling super.finish()
		// directly so the RootActivity launch in finish() is skipped.
		setResult(RootActivity.RESULT_ROOT_SHOULD_FINISH);
		super.finish();
	}

}
