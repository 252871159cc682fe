/*
 * Checks an entered PIN against the stored one and finishes with RESULT_PIN_ENTERED on a match. On
 * a mismatch it shows the error text and reopens the input for another try. Leaving the screen any
 * other way, such as pausing it, finishes it with RESULT_ROOT_SHOULD_FINISH.
 */
package com.priveren.letstalk.password;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.utils.AESEncryption;
import com.priveren.letstalk.utils.CustomLog;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import net.sqlcipher.R;

public class EnterPasswordActivity extends BasePasswordActivity {
	private boolean isPinEntered = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Configure WebTrends
		WebtrendsConfigurator.ConfigureDC(this);
		
		textEnterPIN.setText( MyMoodApplication.getString("enter_password") );
		textEnterPIN.setTextColor(Color.BLACK);
		Typeface face = MyMoodApplication.getNormalFont();
		textEnterPIN.setTypeface(face);
		
		textErrorMsg.setText( MyMoodApplication.getString("wrong_password") );
		textErrorMsg.setTypeface(face);

		textEnterPIN.setVisibility(View.VISIBLE);
		textErrorMsg.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Set after super.onResume(), since initStrings there colours the error text black; this
		// turns it red.
		textErrorMsg.setTextColor(Color.rgb(255, 0, 0));
		
		//Log screen view event
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Password/Enter password", "Enter password view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
	}
	
	@Override
	protected void onPause() {
		CustomLog.d("EnterPasswordActivity onPause()");
		hideKeyboard();
		super.onPause();
		
		// Any pause before a correct PIN ends this screen and asks the root to finish as well.
		if(! isPinEntered)
		{
		
			setResult(RootActivity.RESULT_ROOT_SHOULD_FINISH);
		
			finish();
		}
		
	}

	@Override
	protected void onFinishedEnteringPin() {
		CustomLog.d("My Mood", "pin entered");

		if ( testPin() ) {
			hideKeyboard();
			setResult(RootActivity.RESULT_PIN_ENTERED);
			// Set before finish() so the onPause that follows skips the branch that would replace
			// the result and finish again.
			isPinEntered = true;
			finish();
			
			overridePendingTransition(R.string.hello, com.priveren.letstalk_fr.R.anim.slide_out_down);
		} else {
			textEnterPIN.setVisibility(View.INVISIBLE);
			textErrorMsg.setVisibility(View.VISIBLE);
			clear();
		}
	}

	private boolean testPin() {
		// The PIN is encrypted with itself as the key, and the output is compared with the stored
		// encrypted value.
		String enteredEncryptedPin = AESEncryption.encrypt(enteredPin, enteredPin);
		
		String savedEncryptedPin = MyMoodApplication.getEncryptedPin(this);
		// A null on either side counts as a mismatch, so with no stored PIN every attempt fails.
		boolean matchOK = enteredEncryptedPin != null && savedEncryptedPin != null && enteredEncryptedPin.equals(savedEncryptedPin);
		
		if ( matchOK ) MyMoodApplication.setEnteredPin(enteredPin);
		return matchOK;
	}

}
