/*
 * Declares one callback per navigation bar button, each taking the clicked View and returning a
 * boolean; the twelve method names mirror NavigationBar's twelve button fields, from back to
 * cancel-right.
 */
package com.priveren.letstalk.controls.nav_bar;

import android.view.View;

public interface NavigationBarListener {
	
	public boolean navBarOnBackButton(View v);
	public boolean navBarOnCloseButton(View v);
	public boolean navBarOnInfoButton(View v);
	public boolean navBarOnAddButton(View v);
	public boolean navBarOnIntroButton(View v);
	public boolean navBarOnCancelButton(View v);
	public boolean navBarOnSaveButton(View v);
	public boolean navBarOnSkipButton(View v);
	public boolean navBarOnOKButton(View v);
	public boolean navBarOnIntroLeftButton(View v);
	public boolean navBarOnDoneButton(View v);
	public boolean navBarOnCancelRightButton(View v);
	
}
