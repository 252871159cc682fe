/*
 * Drives a four-digit PIN entry screen whose typed digits stay invisible, with progress shown as
 * bullets in four separate text views. A text listener on the hidden edit box copies the text into
 * enteredPin. On the fourth character it stops accepting input and, after delayAfterInput
 * milliseconds, calls the subclass's onFinishedEnteringPin. Subclasses call clear() to reopen the
 * box for another attempt. The keyboard is shown on resume and hidden on pause, and a back press
 * sets a result asking the root activity to finish.
 */
package com.priveren.letstalk.password;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.controls.nav_bar.NavigationBar;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.android.WebtrendsActivity;

public abstract class BasePasswordActivity extends WebtrendsActivity {
	/**
	 * The PIN typed so far, at most four characters once the listener trims it; subclasses read it
	 * in onFinishedEnteringPin and clear() resets it.
	 */
	String enteredPin = new String();
	
	TextView textEnterPIN;
	TextView textErrorMsg;
	EditText editPin;
	TextView textDigit1;
	TextView textDigit2;
	TextView textDigit3;
	TextView textDigit4;
	
	/**
	 * Milliseconds between the fourth character and the onFinishedEnteringPin callback; subclasses
	 * may change it.
	 */
	protected long delayAfterInput = 300;
	
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		CustomLog.d("BasePasswordActivity onCreate()");
		setContentView( R.layout.activity_password );
		NavigationBar navBar = new NavigationBar((ViewGroup) findViewById(R.id.navigation_bar));
		navBar.hideAllButtons();
		navBar.commitButtonTransitions(false);
		
		textEnterPIN = (TextView) findViewById(R.id.textEnterPIN);
		textErrorMsg = (TextView) findViewById(R.id.textErrorMsg);
		editPin = (EditText) findViewById(R.id.editPin);
		editPin.setCursorVisible(false);
		editPin.setClickable(false);
		// Fully transparent text (alpha 0), so typed digits are never drawn; the four digit views
		// show bullets instead.
		editPin.setTextColor(0x00000000);
		
		textDigit1 = (TextView) findViewById(R.id.textDigit1);
		textDigit2 = (TextView) findViewById(R.id.textDigit2);
		textDigit3 = (TextView) findViewById(R.id.textDigit3);
		textDigit4 = (TextView) findViewById(R.id.textDigit4);
		
		editPin.addTextChangedListener(new TextWatcher() {
			 
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// The box is made invisible once four characters arrive, so later changes are
		    	// ignored until clear() shows it again.
		    	if ( editPin.getVisibility() != View.VISIBLE ) {
		    		CustomLog.d("My Mood", "onTextChanged() edit box disabled - ignoring text change");
		    		return;
		    	}
		    	
		    	CustomLog.d("My Mood", "editPin onTextChanged, length = " + s.length());
		        enteredPin = s.toString();
		        // Example: typing "1234" makes the length 4, which hides the box, keeps "1234" and
		        // schedules the callback 300 ms later by default.
		        if ( enteredPin.length() >= 4 ) {
		        	CustomLog.d("My Mood", "Disabling edit box");
		    		editPin.setVisibility(View.INVISIBLE);
		    		// Trims any extra characters so subclasses always receive exactly four
		    		// characters at this point.
		    		enteredPin = enteredPin.substring(0, 4);
		    		Handler handler = new Handler();
		    		// The callback runs only after the delay, by which time the switch below has
		    		// already filled all four bullets.
		    		handler.postDelayed(new Runnable() {
		                public void run() { onFinishedEnteringPin(); }
		            }, delayAfterInput);
		        }

		        // One bullet per entered character: length 2 fills digits 1 and 2 and blanks 3 and
		        // 4; lengths of four or more fill all four.
		        switch ( enteredPin.length() ) {
		        	case 0:
		        		textDigit1.setText("");
		        		textDigit2.setText("");
		        		textDigit3.setText("");
		        		textDigit4.setText("");
		        		break;
		        		
		        	case 1:
		        		textDigit1.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit2.setText("");
		        		textDigit3.setText("");
		        		textDigit4.setText("");
		        		break;
		        		
		        	case 2:
		        		textDigit1.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit2.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit3.setText("");
		        		textDigit4.setText("");		        		
		        		break;
		        		
		        	case 3:
		        		textDigit1.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit2.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit3.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit4.setText("");
		        		break;
		        		
		        	default:
		        		textDigit1.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit2.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit3.setText(MyMoodApplication.getString("bullet_character"));
		        		textDigit4.setText(MyMoodApplication.getString("bullet_character"));
		        		break;
		        }
		    }
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		 
		    @Override
		    public void afterTextChanged(Editable s) {}
		});
	}
	
	public void initStrings() {
		// Called from onResume, so it overwrites the prompt and error texts on every resume;
		// subclasses that need other texts must set them after super.onResume().
		TextView textEnterPin = (TextView) findViewById(R.id.textEnterPIN);
		textEnterPin.setText( MyMoodApplication.getSpanned("enter_password") );
		textEnterPin.setTextColor(Color.BLACK);
		Typeface face = MyMoodApplication.getNormalFont();
		textEnterPin.setTypeface(face);
		
		TextView textErrorMsg = (TextView) findViewById(R.id.textErrorMsg);
		textErrorMsg.setText( MyMoodApplication.getSpanned("wrong_password") );
		textErrorMsg.setTextColor(Color.BLACK);
		textErrorMsg.setTypeface(face);
	}
	
	public void showKeyboard(View v) {
		CustomLog.d("My Mood", "showKeyboard() pin length = " + enteredPin.length());
		
	    // A null view asks the window to keep the soft keyboard visible, which is how the resume
	    // path and clear() open it; a real view toggles the keyboard instead.
	    if ( v == null ) {
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    } else {
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		editPin.requestFocus();
	}
	
	public void hideKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Moves focus off the PIN box onto the digits layout so it no longer takes keyboard input.
		findViewById( R.id.digits_layout ).requestFocus();
	}
	
	protected void clear() {
		enteredPin = "";
		CustomLog.d("My Mood", "Enabling edit box");
		// The box must be visible before its text is emptied, or the listener would ignore the
		// change and the bullets would not be blanked.
		editPin.setVisibility(View.VISIBLE);
		editPin.setText("");
		showKeyboard(null);
	}

	protected abstract void onFinishedEnteringPin();
	
	@Override
	public void onBackPressed() {
		CustomLog.d("BasePasswordActivity onBackPressed()");
		// The result is set before super.onBackPressed() finishes the activity, so the caller
		// receives it.
		setResult(RootActivity.RESULT_ROOT_SHOULD_FINISH);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		CustomLog.d("BasePasswordActivity onResume()");
	    super.onResume();
	    initStrings();
	    showKeyboard(null);
	}
	
	@Override
	protected void onPause() {
		CustomLog.d("BasePasswordActivity onPause()");
		hideKeyboard();
		super.onPause();
	}
	
}
