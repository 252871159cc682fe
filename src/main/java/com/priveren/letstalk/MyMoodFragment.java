package com.priveren.letstalk;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.priveren.letstalk.controls.nav_bar.NavigationBar;

/**
 * Base of every fragment shown in a MyMoodFragmentActivity. Each navigation bar handler returns
 * false when the fragment leaves the button to the activity's default action.
 */
public class MyMoodFragment extends Fragment
{
	protected NavigationBar navBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The host must be a MyMoodFragmentActivity, or the cast throws.
		navBar = getFragmentActivity().getNavigationBar();
		// Every fragment starts from a bare bar; subclasses show their own buttons and then
		// commit.
		navBar.hideAllButtons();
		// The activity disables all buttons on every tap; the fragment shown next enables them.
		navBar.enableAll();
		// Subclasses call this first and then inflate and return their own view.
		return null;
	}

	public MyMoodFragmentActivity getFragmentActivity()
	{
		return (MyMoodFragmentActivity) getActivity();
	}

	public MyMoodApplication getMyMoodApplication()
	{
		return (MyMoodApplication) getActivity().getApplication();
	}

	public void hideKeyboard(IBinder windowToken)
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token must belong to a window of this fragment's views; flags 0 means no special
		// handling.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Returning false lets the activity run its default action for the button.
	 */
	public boolean navBarOnBackButton(View v) { return false; }

	public boolean navBarOnCloseButton(View v) { return false; }

	public boolean navBarOnInfoButton(View v) { return false; }

	public boolean navBarOnAddButton(View v) { return false; }

	public boolean navBarOnIntroButton(View v) { return false; }

	public boolean navBarOnCancelButton(View v) { return false; }

	public boolean navBarOnCancelRightButton(View v) { return false; }

	public boolean navBarOnSaveButton(View v) { return false; }

	public boolean navBarOnSkipButton(View v) { return false; }

	public boolean navBarOnOKButton(View v) { return false; }

	public boolean navBarOnDoneButton(View v) { return false; }
}
