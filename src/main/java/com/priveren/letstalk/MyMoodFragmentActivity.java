/*
 * Base activity for screens that show one MyMoodFragment at a time in the fragment_frame
 * container, with a navigation bar whose button presses are routed to that fragment. Each bar
 * handler disables the bar and offers the press to the top fragment. If the fragment returns
 * false, the handler falls back to a default: popping the back stack, or pushing an info or intro
 * fragment. The push, replace, remove and pop helpers change the frame's content, and most of them
 * execute pending transactions at once so getTopFragment sees the result immediately. Subclasses
 * must call setNavBar before any handler runs, because every handler dereferences navBar.
 */
package com.priveren.letstalk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.controls.nav_bar.NavigationBar;
import com.priveren.letstalk.controls.nav_bar.NavigationBarListener;
import com.priveren.letstalk.splash.IntroFragment;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;

public abstract class MyMoodFragmentActivity extends FragmentActivity implements NavigationBarListener
{
	/**
	 * Assigned only in setNavBar and null until then.
	 */
	NavigationBar navBar;

	/**
	 * Wraps the given layout in a NavigationBar, hides every button, commits that state, and
	 * registers this activity as listener so bar presses reach the navBarOn methods below.
	 */
	protected void setNavBar(ViewGroup view)
	{
		navBar = new NavigationBar(view);
		navBar.hideAllButtons();
		navBar.commitButtonTransitions(false);
		navBar.setNavigationBarListener(this);
	}

	public NavigationBar getNavigationBar()
	{
		return navBar;
	}

	/**
	 * Pops only when the back stack is non-empty, so a fragment added through setFragment stays in
	 * place. It returns true whether or not anything happened.
	 */
	public boolean navBarOnBackButton(View v)
	{
		navBar.disableAll();
		CustomLog.d("Back disabled");
		CustomLog.d("MyMoodFragmentActivity navBarOnBackButton() onDisplayOrientationChange().getBackStackEntryCount() = " + getSupportFragmentManager().getBackStackEntryCount() + " act. = " + this);
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnBackButton(v))
				if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				{
					CustomLog.d("navBarOnBackButton() popping fr");
					popFragment();
				}
		}
		return true;
	}

	public boolean navBarOnCloseButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnCloseButton(v))
				if (getSupportFragmentManager().getBackStackEntryCount() > 0)
					popFragment();
		}
		return true;
	}

	/**
	 * The fallback pushes an InfoFragment with a back-stack entry, so Back returns to the current
	 * screen.
	 */
	public boolean navBarOnInfoButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();

		if (topFragment != null)
		{
			if (!topFragment.navBarOnInfoButton(v))
			{
				pushFragment(new InfoFragment());
			}
		}

		return true;
	}

	/**
	 * There is no fallback here, and the fragment's return value is ignored; OK and Done behave
	 * the same way.
	 */
	public boolean navBarOnAddButton(View v)
	{
		navBar.disableAll();

		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			topFragment.navBarOnAddButton(v);
		}

		return true;
	}

	public boolean navBarOnSaveButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnSaveButton(v))
				if (getSupportFragmentManager().getBackStackEntryCount() > 0)
					popFragment();
		}
		return true;
	}

	public boolean navBarOnCancelButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnCancelButton(v))
				if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				{
					popFragment();
				}
		}
		return true;
	}

	public boolean navBarOnIntroButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnIntroButton(v))
			{
				IntroFragment ifr = new IntroFragment();
				Bundle args = new Bundle();
				// Unlike the back-style handlers, this one does not check the back stack before
				// pushing the intro.
				args.putBoolean("isStartedFromSplash", false);
				ifr.setArguments(args);
				pushFragment(ifr);
			}
		}

		return true;
	}

	/**
	 * Skip and CancelRight pop without checking the back-stack count.
	 */
	public boolean navBarOnSkipButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnSkipButton(v))
				popFragment();
		}
		return true;
	}

	public boolean navBarOnOKButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			topFragment.navBarOnOKButton(v);
		}
		return true;
	}

	public boolean navBarOnDoneButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			topFragment.navBarOnDoneButton(v);
		}
		return true;
	}

	/**
	 * Delegates to the fragment's navBarOnIntroButton and uses the same intro fallback as
	 * navBarOnIntroButton.
	 */
	public boolean navBarOnIntroLeftButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnIntroButton(v))
			{
				IntroFragment ifr = new IntroFragment();
				Bundle args = new Bundle();
				args.putBoolean("isStartedFromSplash", false);
				ifr.setArguments(args);
				pushFragment(ifr);
			}
		}
		return true;
	}

	public boolean navBarOnCancelRightButton(View v)
	{
		navBar.disableAll();
		MyMoodFragment topFragment = getTopFragment();
		if (topFragment != null)
		{
			if (!topFragment.navBarOnCancelRightButton(v))
			{
				popFragment();
			}
		}
		return true;
	}

	/**
	 * Adds without a back-stack entry and commits asynchronously, so the fragment is not yet
	 * visible to getTopFragment when this returns.
	 */
	public void setFragment(MyMoodFragment fr)
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fragment_frame, fr);
		fragmentTransaction.commit();
	}

	/**
	 * Replaces the frame's content and records a back-stack entry, so popFragment restores the
	 * previous fragment. The executePendingTransactions call makes getTopFragment return fr as
	 * soon as this method returns.
	 */
	public void pushFragment(MyMoodFragment fr)
	{
		MyMoodFragment topFragment = getTopFragment();
		
		if (topFragment != null && topFragment.getView() != null)
			topFragment.getView().setClickable(true);
		
		// A view exists only if fr was already created; a new fragment has no view yet, so this
		// check skips it.
		if (fr != null && fr.getView() != null)
			fr.getView().setClickable(true);
		
		
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, net.sqlcipher.R.string.app_name, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.fragment_frame, fr);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		
	}

	/**
	 * Unlike pushFragment, it does not execute pending transactions, so getTopFragment can still
	 * return the old fragment until the transaction runs.
	 */
	public void pushFragmentNoAnim(MyMoodFragment fr)
	{
		MyMoodFragment topFragment = getTopFragment();

		if(fr.getView() != null)
			fr.getView().setClickable(true);
		if (topFragment != null && topFragment.getView() != null)
			topFragment.getView().setClickable(true);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (topFragment != null && topFragment.getView() != null)
			topFragment.getView().setClickable(true);
		fragmentTransaction.replace(R.id.fragment_frame, fr);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * No back-stack entry is added, so Back skips past the replaced fragment to the entry beneath
	 * it.
	 */
	public void replaceFragment(MyMoodFragment fr)
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, net.sqlcipher.R.string.app_name, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.fragment_frame, fr);
		fragmentTransaction.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void replaceFragmentNoAnim(MyMoodFragment fr)
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_frame, fr);
		fragmentTransaction.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void replaceFragmentBackAnim(MyMoodFragment fr)
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// This reverses the order of the animations used by pushFragment, so the outgoing fragment
		// slides out to the right.
		fragmentTransaction.setCustomAnimations(net.sqlcipher.R.string.app_name, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		fragmentTransaction.replace(R.id.fragment_frame, fr);
		fragmentTransaction.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Removal is not recorded on the back stack.
	 */
	public void remove(MyMoodFragment fr)
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.remove(fr);
		fragmentTransaction.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void popFragment()
	{
		// popBackStack only schedules the pop. Executing it immediately makes getTopFragment
		// return the fragment it reveals, whose root view is then set non-clickable.
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().executePendingTransactions();
		MyMoodFragment topFragment = getTopFragment();
		topFragment.getView().setClickable(false);
	}

	/**
	 * Returns whatever occupies fragment_frame, or null when it is empty. A fragment in that frame
	 * that is not a MyMoodFragment would throw ClassCastException here.
	 */
	public MyMoodFragment getTopFragment()
	{
		return (MyMoodFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
	}
}
