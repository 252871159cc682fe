/*
 * Shows the take-medicine prompt with yes and no buttons and records the answer through
 * MoodData.takeMedicine. Answering or closing goes through normalFinish, while any other departure
 * ends in onPause with the root-should-finish result. The isRootClosing extra decides whether
 * finishing also brings RootActivity back.
 */
package com.priveren.letstalk.sections.reminders;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodActivity;
import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.sections.mit_humor.MoodData;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

public class OnMedicineAlarmActivity extends MyMoodActivity {
	private Button btnNo;
	private Button btnYes;
	/**
	 * Defaults to true; only an explicit "isRootClosing" extra in the starting intent turns it
	 * off.
	 */
	private boolean isRootClosing = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);
		WebtrendsConfigurator.ConfigureDC(this);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			if(b.containsKey("isRootClosing")){
				isRootClosing = b.getBoolean("isRootClosing");
			}
		}
		
		ImageView btnClose = (ImageView)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					normalFinish();
					
				}
			}); 
        
        btnYes = (Button)findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Yes records the medicine as taken and No records it as not taken; both then
					// leave the same way as the close button.
					MoodData.takeMedicine(OnMedicineAlarmActivity.this, true);
					normalFinish();	
				}
			}); 
        
        btnNo = (Button)findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					MoodData.takeMedicine(OnMedicineAlarmActivity.this, false);
					normalFinish();		
				}
			}); 
        
	}
	
	public void onResume(){
		super.onResume();
		
		// Must run before the length check below, because that check measures the localized labels
		// set here.
		initStrings();

		// When either label is longer than 4 characters, the buttons are stacked: Yes is centered
		// 10 dp below the prompt text and No is centered 10 dp below Yes. Labels of 3 and 2
		// characters keep the layout from the XML resource.
		if(btnYes.getText().toString().length() > 4 || btnNo.getText().toString().length() > 4){
			RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			yesParams.addRule(RelativeLayout.BELOW, findViewById(R.id.textMedicine).getId());
			yesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			yesParams.topMargin = Util.dp2px(10);
			btnYes.setLayoutParams(yesParams);
			
			RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			noParams.addRule(RelativeLayout.BELOW, btnYes.getId());
			noParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			noParams.topMargin = Util.dp2px(10);
			btnNo.setLayoutParams(noParams);
		}
		
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Medicine alarm", "Medicine alarm view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}		
		
	}
	
	/**
	 * Fills the prompt in the bold font and both buttons in white normal-font text, all from
	 * localized strings.
	 */
	public void initStrings(){
		TextView textMedicine = (TextView) findViewById(R.id.textMedicine);
		textMedicine.setText(MyMoodApplication.getString("takeMedicine"));
		Typeface boldFace = MyMoodApplication.getBoldFont();
		textMedicine.setTypeface(boldFace);
		
		btnYes.setText(MyMoodApplication.getString("yes"));
		btnYes.setTextColor(Color.WHITE);
		Typeface normalFace = MyMoodApplication.getNormalFont();
		btnYes.setTypeface(normalFace);
		
		btnNo.setText(MyMoodApplication.getString("no"));
		btnNo.setTextColor(Color.WHITE);
		btnNo.setTypeface(normalFace);

	}
	
	/**
	 * Leaving the screen in any way closes it with RESULT_ROOT_SHOULD_FINISH, so the prompt is never left in the
	 * background.
	 */
	public void onPause(){
		super.onPause();
		setResult(RootActivity.RESULT_ROOT_SHOULD_FINISH);
		finish();
	}
	
	/**
	 * Returns RESULT_NORMAL_RETURN_FROM_ACTIVITY for a chosen answer or close. When isRootClosing is set, the root
	 * activity is brought to front with the screens above it cleared and "noPassword" set.
	 */
	@Override
	public void normalFinish(){
		if(isRootClosing)
		{
			Intent intent = new Intent(this, RootActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("noPassword", true);
			startActivity(intent);
		}
		// The result is set before finish so the caller receives it.
		setResult(RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY);
		finish();
	}

}
