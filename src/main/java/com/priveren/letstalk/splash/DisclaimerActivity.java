package com.priveren.letstalk.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.model.Disclaimer;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;
import com.webtrends.mobile.android.WebtrendsActivity;

import net.sqlcipher.R;

/**
 * Activity that displays the legal disclaimer. 
 */
public class DisclaimerActivity extends WebtrendsActivity {
	
	private Button btnAccept;
	private Button btnDisagree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from net.sqlcipher.R while the view ids come from
		// com.priveren.letstalk_fr.R, so both resource classes must keep matching ids.
		setContentView(R.layout.main);

		btnAccept = (Button) findViewById(com.priveren.letstalk_fr.R.id.btnAccept);
		btnAccept.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The acceptance is recorded before RootActivity starts, so the next screen
				// already sees the disclaimer as read.
				acceptDisclaimer();
				Intent i = new Intent(DisclaimerActivity.this, RootActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				// Finishing removes the disclaimer from the back stack, so Back from RootActivity
				// cannot return here.
				finish();
				
			}});
		btnDisagree = (Button) findViewById(com.priveren.letstalk_fr.R.id.btnDisagree);
		
		// Declining records nothing, so the disclaimer is shown again on the next launch.
		btnDisagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DisclaimerActivity.this, DisclaimerDeclinedActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Initialize this view according to language selected by the user.
		initStrings();
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Disclaimer/Disclaimer", "Disclaimer view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException exception) {
        	// A rejected analytics parameter is only logged and never stops the screen from
        	// showing.
        	WebtrendsDataCollector.getLog().e(exception.getMessage());        	
        }		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Initialize this view according to language selected by the user.
	 */
	public void initStrings() { 
		
		final TextView textTitle = (TextView)findViewById(com.priveren.letstalk_fr.R.id.textDisclaimerTitle);
		textTitle.setText((MyMoodApplication.getString("disclaimer_title")));
		textTitle.setTextColor(Color.BLACK);
		textTitle.setTypeface(MyMoodApplication.getBoldFont());
	
		final TextView textDiscText = (TextView)findViewById(com.priveren.letstalk_fr.R.id.textDisclaimerText);
		textDiscText.setText(readDisclaimerText());
		textDiscText.setTextColor(Color.BLACK);
		textDiscText.setTypeface(MyMoodApplication.getNormalFont());
		
		this.btnAccept.setText((MyMoodApplication.getString("agree")));
		this.btnAccept.setTextColor(Color.WHITE);
		this.btnAccept.setTypeface(MyMoodApplication.getNormalFont());

		this.btnDisagree.setText((MyMoodApplication.getString("disagree")));
		this.btnDisagree.setTextColor(Color.WHITE);
		this.btnDisagree.setTypeface(MyMoodApplication.getNormalFont());
	}
	/**
	 * Read disclaimer text from json file.
	 * @return the disclaimer text
	 */
	private String readDisclaimerText() {
		// Reads Download/disclaimer.json under the app files directory; if the file cannot be
		// parsed and this returns null, the next line throws.
		Disclaimer disclaimer = (Disclaimer)JSONManager.getObjectFromJSON(Disclaimer.class, getFilesDir().getPath() + "/Download" ,"disclaimer.json",null);
		return disclaimer.disclaimer;
	}
	
	/**
	 * Marks the disclaimer as read.
	 */
	public void acceptDisclaimer() {
		CustomLog.d("My Mood","accepting disclaimer");
		((MyMoodApplication)getApplication()).setDisclaimerRead();
	}
}
