/*
 * Asks for a new four-digit PIN twice and saves it only when both entries match. The state field
 * decides what each finished entry means. Set and TryAgain record the first PIN and move on to
 * Confirm. Confirm either saves and finishes, or discards the first PIN and moves to TryAgain.
 * Pausing before success returns to the root activity.
 */
package com.priveren.letstalk.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.CustomLog;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import net.sqlcipher.R;

public class SetPasswordActivity extends BasePasswordActivity {
	/**
	 * StateSetPwd is the first prompt, StateConfirmPwd asks for the PIN again, and StateTryAgain
	 * shows the mismatch message while accepting a new first PIN.
	 */
	enum State { StateSetPwd, StateConfirmPwd, StateTryAgain };
	State state;
	
	private String firstPin;
	private boolean isPinEntered = false;
	
	private void setState(State state) {
		this.state = state;

		switch ( state ) {
        	case StateSetPwd:
        		textEnterPIN.setText( MyMoodApplication.getSpanned("set_password") );
        		textEnterPIN.setVisibility(View.VISIBLE);
        		textErrorMsg.setVisibility(View.INVISIBLE);
        		break;
        		
        	case StateConfirmPwd:
        		textEnterPIN.setText( MyMoodApplication.getSpanned("confirm_password") );
        		textEnterPIN.setVisibility(View.VISIBLE);
        		textErrorMsg.setVisibility(View.INVISIBLE);
        		break;
        	
        	case StateTryAgain:
        		textErrorMsg.setText( MyMoodApplication.getSpanned("passwords_dont_match") );
        		textEnterPIN.setVisibility(View.INVISIBLE);
        		textErrorMsg.setVisibility(View.VISIBLE);
        		break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-applied after super.onResume(), because initStrings there replaces the prompt with
		// the enter-password text.
		setState(state);
		
		//Log screen view event
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Password/Set password", "Set password view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Configure WebTrends
		WebtrendsConfigurator.ConfigureDC(this);
				
		// Gives state a value before the first onResume; switching on a null enum there would
		// throw a NullPointerException.
		setState(State.StateSetPwd);
	}
	
	@Override
	protected void onPause() {
		CustomLog.d("EnterPasswordActivity onPause()");
		hideKeyboard();
		super.onPause();
		
		// Before a successful save, pausing clears the back stack above RootActivity, brings it to
		// the front and closes this screen.
		if(! isPinEntered)
		{
			Intent intent = new Intent(this, RootActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	        startActivity(intent);
	        finish();
		}
	}
	
	@Override
	protected void onFinishedEnteringPin() {
		CustomLog.d("My Mood", "set pin entered");
        
	    switch ( state ) {
	    	case StateSetPwd:
	    	case StateTryAgain:
	    		// first password
	    		firstPin = enteredPin;
	    		clear(); 
	    		setState(State.StateConfirmPwd);
	    		break;
	    	
	    	case StateConfirmPwd:
	    		// confirm password
	    		if ( pinMatch() ) {
	    			CustomLog.d("My Mood", "passwords match");
	    			hideKeyboard();
	    			((MyMoodApplication) getApplication()).savePin( enteredPin );
	    			setResult(RootActivity.RESULT_PIN_ENTERED);
	    			isPinEntered = true;
	    			finish();

	    			overridePendingTransition(R.string.hello, com.priveren.letstalk_fr.R.anim.slide_out_down);
	   			} else {
	    			// A mismatch discards the first entry, so the user must enter both PINs again.
	    			firstPin = null;
		    		CustomLog.d("My Mood", "passwords do not match");
	    			clear();
	    			setState(State.StateTryAgain);
	   			}
	    		break;
	    }
	}
	
	private boolean pinMatch() {
		// True only when the first entry is exactly four digits and the second equals it: "1234"
		// then "1234" passes, while "12a4" twice fails the digit check.
		return firstPin != null && enteredPin != null && firstPin.matches("\\d{4}") && enteredPin.equals(firstPin);
	}

}
