/*
 * Wraps an inflated bar layout, finding twelve buttons plus title and serial labels, and gives
 * most buttons localized text from MyMoodApplication.getString, white colour and the app's normal
 * font. Visibility works in two steps: the showXButton methods and hideAllButtons only record a
 * wanted state in per-button flags, and commitButtonTransitions then applies each flag to the
 * button's parent RelativeLayout, with or without a fade. Nothing changes on screen until that
 * commit, so flags for a screen are set first and committed once. disableAll and enableAll act on
 * the buttons themselves, apart from the parent enabled state a commit sets.
 */
package com.priveren.letstalk.controls.nav_bar;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

public class NavigationBar {
	
	/**
	 * Every view is looked up under this root and used without a null check, so each id must exist
	 * in it.
	 */
	ViewGroup view;
	TextView textTitle;
	TextView textSerial;
	NavigationBarListener listener;
	Button btnBack;
	Button btnCancel;
	Button btnClose;
	Button btnInfo;
	Button btnAdd;
	Button btnIntro;
	Button btnSave;
	Button btnSkip;
	Button btnOK;
	Button btnDone;
	Button btnIntroLeft;
	Button btnCancelRight;

	/**
	 * Wanted state per button, read by isShowing; all start false, so a commit before any
	 * showXButton call hides every button.
	 */
	boolean btnBackShow;
	boolean btnCloseShow;
	boolean btnAddShow;
	boolean btnInfoShow;
	boolean btnIntroShow;
	boolean btnCancelShow;
	boolean btnSaveShow;
	boolean btnSkipShow;
	boolean btnOKShow;
	boolean btnIntroLeftShow;
	boolean btnDoneShow;
	boolean btnCancelRightShow;
	
	public NavigationBar(ViewGroup view) {
		this.view = view;
		
		// Buttons use the app's normal font; the title and serial get DroidSans from assets in
		// initStrings.
		Typeface font = MyMoodApplication.getNormalFont();
		
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setText(MyMoodApplication.getString("back"));
		btnBack.setTextColor(0xFFFFFFFF);
		btnBack.setTypeface(font);
		
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setText(MyMoodApplication.getString("cancel"));
		btnCancel.setTextColor(0xFFFFFFFF);
		btnCancel.setTypeface(font);
		
		btnClose = (Button) view.findViewById(R.id.btnClose);
		btnClose.setText(MyMoodApplication.getString("close"));
		btnClose.setTextColor(0xFFFFFFFF);
		btnClose.setTypeface(font);
		
		// btnInfo and btnAdd are only looked up; their text, colour and font stay as the layout
		// defines them.
		btnInfo = (Button) view.findViewById(R.id.btnInfo);
		
		btnAdd = (Button) view.findViewById(R.id.btnAdd);
		
		btnIntro = (Button) view.findViewById(R.id.btnIntro);
		btnIntro.setText(MyMoodApplication.getString("intro"));
		btnIntro.setTextColor(0xFFFFFFFF);
		btnIntro.setTypeface(font);
		
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setText(MyMoodApplication.getString("save"));
		btnSave.setTextColor(0xFFFFFFFF);
		btnSave.setTypeface(font);
		
		btnSkip = (Button) view.findViewById(R.id.btnSkip);
		btnSkip.setText(MyMoodApplication.getString("skip"));
		btnSkip.setTextColor(0xFFFFFFFF);
		btnSkip.setTypeface(font);
		
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setText(MyMoodApplication.getString("ok"));
		btnOK.setTextColor(0xFFFFFFFF);
		btnOK.setTypeface(font);
		
		btnDone = (Button) view.findViewById(R.id.btnDone);
		btnDone.setText(MyMoodApplication.getString("done"));
		btnDone.setTextColor(0xFFFFFFFF);
		btnDone.setTypeface(font);
		
		btnIntroLeft = (Button) view.findViewById(R.id.btnIntroLeft);
		btnIntroLeft.setText(MyMoodApplication.getString("intro"));
		btnIntroLeft.setTextColor(0xFFFFFFFF);
		btnIntroLeft.setTypeface(font);
		
		btnCancelRight = (Button) view.findViewById(R.id.btnCancelRight);
		btnCancelRight.setText(MyMoodApplication.getString("cancel"));
		btnCancelRight.setTextColor(0xFFFFFFFF);
		btnCancelRight.setTypeface(font);
		
		initStrings();
		
	}
	
	private void initStrings() {
		
		Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/DroidSans.ttf");
		
		textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText(MyMoodApplication.getString("app_name"));
		textTitle.setTextColor(0xFFFFFFFF);
		textTitle.setTypeface(font);
		
		textSerial = (TextView) view.findViewById(R.id.textSerial);
		textSerial.setTextColor(0xFFFFFFFF);
		textSerial.setTypeface(font);
		
		// A blank or whitespace-only serial hides the serial label and centres the title both ways
		// with no top margin; otherwise the serial is shown and the title sits at the top with a 5
		// dp margin.
		if (MyMoodApplication.getString("serial").trim().equals("")) {
			textSerial.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pars.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pars.addRule(RelativeLayout.CENTER_VERTICAL);
			pars.topMargin = 0;
			textTitle.setLayoutParams(pars);
			view.invalidate();
			
		} else {
			textSerial.setText(MyMoodApplication.getString("serial"));
			textSerial.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pars.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pars.addRule(RelativeLayout.ALIGN_PARENT_TOP, view.findViewById(R.id.layoutCancel).getId());
			pars.topMargin = Util.dp2px(5);
			textTitle.setLayoutParams(pars);
			view.invalidate();
		}
		
	}

	/**
	 * Animated by default.
	 */
	public void commitButtonTransitions() {
		
		commitButtonTransitions(true);
		
	}
	
	public void commitButtonTransitions(boolean animate) {
		
		// Each of the twelve flags is applied against that button's own parent container.
		showButton(btnBack, animate);
		showButton(btnCancel, animate);
		showButton(btnClose, animate);
		showButton(btnInfo, animate);
		showButton(btnAdd, animate);
		showButton(btnIntro, animate);
		showButton(btnSave, animate);
		showButton(btnSkip, animate);
		showButton(btnOK, animate);
		showButton(btnIntroLeft, animate);
		showButton(btnDone, animate);
		showButton(btnCancelRight, animate);
		
		view.invalidate();
		
	}

	private void showButton(final Button button, final boolean animate) {
		
		// State is set on the parent container, not the Button, so each button must sit directly
		// inside a RelativeLayout or this cast throws.
		final RelativeLayout parent = (RelativeLayout) button.getParent();

		// INVISIBLE counts as not shown, the same as GONE.
		boolean wasShown = (parent.getVisibility() == View.VISIBLE);
		
		// Already in the wanted state, so only the parent's enabled state is re-synced with the
		// flag.
		if (wasShown == isShowing(button)) {
			parent.setEnabled(isShowing(button));
		}
		else {
			
			if (!animate) {
				
				parent.setVisibility(!isShowing(button) ? View.GONE : View.VISIBLE);
				parent.setEnabled(isShowing(button));
				
			} else {
				
				// A hiding button is disabled at once so it can't be tapped during the 500 ms
				// fade; a showing one is made visible at once, as a gone view's fade never runs.
				if (!isShowing(button))
					parent.setEnabled(false);
				else
					parent.setVisibility(View.VISIBLE);
				
				// Fades 0 to 1 when showing and 1 to 0 when hiding, over 500 ms.
				AlphaAnimation fadeAnimation = new AlphaAnimation(isShowing(button) ? 0f : 1f, !isShowing(button) ? 0f : 1f);
				fadeAnimation.setDuration(500);
				
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// The flag is read when the fade ends, not when it starts, so a flag
						// changed during the 500 ms decides the final visibility.
						parent.setVisibility(isShowing(button) ? View.VISIBLE : View.GONE);
						parent.setEnabled(isShowing(button));
						
					}
				});
				
				parent.startAnimation(fadeAnimation);
				
			}
		}
		
	}
	
	/**
	 * Only records the flag; commitButtonTransitions makes it take effect.
	 */
	public void showBackButton(boolean show) {
		btnBackShow = show;
	}

	public void showCloseButton(boolean show) {
		btnCloseShow = show;
	}
    
	public void showAddButton(boolean show) {
		btnAddShow = show;
	}

	public void showInfoButton(boolean show) {
		btnInfoShow = show;
	}
	
	public void showIntroButton(boolean show) {
		btnIntroShow = show;
	}
	
	public void showCancelButton(boolean show) {
		btnCancelShow = show;
	}

	public void showSaveButton(boolean show) {
		btnSaveShow = show;
	}
	
	public void showSkipButton(boolean show) {
		btnSkipShow = show;
	}
	
	public void showOKButton(boolean show) {
		btnOKShow = show;
	}
	
	public void showIntroLeftButton(boolean show) {
		btnIntroLeftShow = show;
	}
	
	public void showDoneButton(boolean show) {
		btnDoneShow = show;
	}
	
	public void showCancelRightButton(boolean show) {
		btnCancelRightShow = show;
	}
	
	/**
	 * Clears every flag; the buttons a screen needs are then switched back on and the result
	 * committed.
	 */
	public void hideAllButtons() {
		
		showBackButton(false);
		showCloseButton(false);
		showAddButton(false);
		showInfoButton(false);
		showIntroButton(false);
		showCancelButton(false);
		showSaveButton(false);
		showSkipButton(false);
		showOKButton(false);
		showIntroLeftButton(false);
		showDoneButton(false);
		showCancelRightButton(false);
		
	}
	
	public void setNavigationBarListener(NavigationBarListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Disables the Buttons themselves; a commit only sets the parents' enabled state, so these
	 * stay disabled until enableAll.
	 */
	public void disableAll() {
		
		btnBack.setEnabled(false);
		btnCancel.setEnabled(false);
		btnClose.setEnabled(false);
		btnInfo.setEnabled(false);
		btnAdd.setEnabled(false);
		btnIntro.setEnabled(false);
		btnSave.setEnabled(false);
		btnSkip.setEnabled(false);
		btnOK.setEnabled(false);
		btnIntroLeft.setEnabled(false);
		btnDone.setEnabled(false);
		btnCancelRight.setEnabled(false);
		
	}
	
	public void enableAll() {
		
		btnBack.setEnabled(true);
		btnCancel.setEnabled(true);
		btnClose.setEnabled(true);
		btnInfo.setEnabled(true);
		btnAdd.setEnabled(true);
		btnIntro.setEnabled(true);
		btnSave.setEnabled(true);
		btnSkip.setEnabled(true);
		btnOK.setEnabled(true);
		btnIntroLeft.setEnabled(true);
		btnDone.setEnabled(true);
		btnCancelRight.setEnabled(true);
		
	}

	private boolean isShowing(Button button) {
		
		// Matches by identity against each button field; any other button counts as hidden.
		return button == btnBack ? btnBackShow : 
			button == btnCancel ? btnCancelShow : 
			button == btnClose ? btnCloseShow : 
			button == btnInfo ? btnInfoShow : 
			button == btnAdd ? btnAddShow : 
			button == btnIntro ? btnIntroShow : 
			button == btnSave ? btnSaveShow : 
			button == btnSkip ? btnSkipShow : 
			button == btnOK ? btnOKShow : 
			button == btnIntroLeft ? btnIntroLeftShow : 
			button == btnDone ? btnDoneShow : 
			button == btnCancelRight ? btnCancelRightShow : false;
		
	}

}
