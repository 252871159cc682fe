/*
 * Decides on every resume whether the user must first pick a language, whether content must be
 * downloaded, whether an update check is due, or whether the app can start at once. The branch is
 * driven by the "currentLanguage", "lastUpdateTime" and "performUpdate" keys in the default shared
 * preferences. Downloads run an Updater on a separate thread, while the public download callbacks
 * drive a horizontal progress dialog and pick the final screen. Update checks run in an AsyncTask
 * whose result goes to onUpdateChecked. Every successful path ends in launchApp, which may show a
 * retired-app dialog instead of starting the main screens.
 */
package com.priveren.letstalk.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.RootActivity;
import com.priveren.letstalk.model.AppSettings;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.priveren.letstalk.utils.Updater;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;
import com.webtrends.mobile.android.WebtrendsActivity;

import java.util.Calendar;

public class SplashActivity extends WebtrendsActivity
{
	/**
	 * Shares the value 1 with REQUEST_NO_UPDATE_60_DAYS, which does no harm because
	 * onActivityResult only inspects the result code.
	 */
	public static int REQUEST_PERFORM_UPDATE = 1;
	/**
	 * Returned by UpdateActivity when its OK button is pressed.
	 */
	public static int RESULT_PERFORM_UPDATE = 103;
	public static int REQUEST_NO_UPDATE_60_DAYS = 1;
	private Updater updater;
	private ProgressDialog progressDialog;
	private Dialog errorDlg;
	/**
	 * Holds the thread running the current Updater so that onPause can interrupt it while it is
	 * still alive.
	 */
	private Thread updateThread;
	private ProgressBar progressBar;
	
	/**
	 * Calls Updater.isUpdateNeeded off the UI thread and shows the progress bar only while that
	 * call runs. The answer string goes back to onUpdateChecked on the UI thread.
	 */
	private class UpdateChecker extends AsyncTask<String,  Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			return Updater.isUpdateNeeded(SplashActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			progressBar.setVisibility(View.GONE);
			onUpdateChecked(result);
		}

	}
	
	private AlertDialog retiredDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		CustomLog.d("Splash resuming");
		
		// With no language stored yet, nothing else is checked; the language picker opens first,
		// and the next onResume re-runs this branching.
		if(PreferenceManager.getDefaultSharedPreferences(this).contains("currentLanguage"))
		{
			// No stored update time means no content was ever downloaded, so the download starts
			// straight away.
			if(!PreferenceManager.getDefaultSharedPreferences(this).contains("lastUpdateTime"))
			{
				runUpdater(false);
			}
			else
			{
				// The flag is set by UpdateActivity's OK button. It is removed before downloading
				// so that the next resume does not start the download again.
				if (PreferenceManager.getDefaultSharedPreferences(this).contains("performUpdate"))
				{
					PreferenceManager.getDefaultSharedPreferences(this).edit().remove("performUpdate").commit();
					runUpdater(false);

				}
				else
				{
					long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastUpdateTime", 0);
					// Whole hours since the last update, truncated by the long division. For
					// example, 23.9 hours gives 23, so the app launches; 30 hours gives 30, so an
					// update check runs. A clock moved backwards gives a negative value, which
					// also triggers a check.
					long differenceInHours = (Calendar.getInstance().getTimeInMillis() - lastUpdateTime) / 3600000L;
					
					if(differenceInHours <= 24 && differenceInHours >= 0)
					{
						launchApp();
					}
					else
					{
						UpdateChecker uc = new UpdateChecker();
						uc.execute("");
					}
				}
				
			}
	
		}
		else
		{
			Intent intent = new Intent(this, LanguagesActivity.class);
			startActivityForResult(intent, REQUEST_PERFORM_UPDATE);
		}
		
		// Runs on every resume, whichever branch was taken above.
		MyMoodApplication.startApplication();
		
		// webtrends tracking
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Splash", "Splash view", "view", null, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Closes all three dialogs this activity can show and interrupts a running download, so a
		// later onResume starts from a fresh decision.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(errorDlg != null && errorDlg.isShowing())
			errorDlg.dismiss();
		
		progressBar.setVisibility(View.GONE);
		if(updateThread != null && updateThread.isAlive())
			updateThread.interrupt();
		
		if(retiredDialog != null && retiredDialog.isShowing())
			retiredDialog.dismiss();
	}
	
	/**
	 * A new progress dialog is built on each run but is not shown until onDownloadFilesBegins. The
	 * spinner stays visible until then.
	 */
	private void runUpdater(boolean forceDownload)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressBar.setVisibility(View.VISIBLE);
		updater = new Updater(this, forceDownload);
		updateThread = new Thread(updater);
		updateThread.start();
	}
	
	/**
	 * Final step of a download. It hides all progress indicators, then chooses a screen from the
	 * stored update time and whether the content manifest exists.
	 */
	public void onDownloadTaskCompleted()
	{
		progressBar.setVisibility(View.GONE);
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastUpdateTime", 0);
		long differenceInHours = (Calendar.getInstance().getTimeInMillis() - lastUpdateTime) / 3600000L;
		
		// 1440 hours is 60 days. If the manifest exists but the last update is that old, the
		// no-connection update screen replaces this activity. A missing "lastUpdateTime" reads as
		// 0, which always exceeds the limit.
		if(differenceInHours >= 1440 && Util.manifestExists(this) )
		{
			Intent i = new Intent(this, UpdateActivity.class);
			i.putExtra("isNoConnection", true);
			startActivity(i);
			finish();
		}
		else if(Util.manifestExists(this))
		{
			((MyMoodApplication)getApplication()).initDictionary();
			launchApp();
		}
		else
		{
			try
			{
				// Without a manifest there is no content to run on, so an error dialog is shown.
				// Cancelling it closes the splash screen.
				errorDlg = new Dialog(this);
				errorDlg.setCancelable(true);
				errorDlg.setContentView(R.layout.no_connection_dialog);
				errorDlg.setTitle("Error");
				errorDlg.show();

				errorDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
				});

				errorDlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			catch(Exception e)
			{
				
				CustomLog.eForce("Error", e.getLocalizedMessage());
				errorDlg.dismiss();
			}
			
		}
	}
	
	/**
	 * The length becomes the progress maximum. The dialog is shown only if it is not already
	 * showing, so repeated calls do not reset it.
	 */
	public void onDownloadFilesBegins(int length)
	{
		progressBar.setVisibility(View.GONE);
		if(progressDialog != null && !progressDialog.isShowing())
		{
			progressDialog.setMax(length);
			progressDialog.setMessage("Downloading content, please wait.");
			progressDialog.show();
		}
	}
	
	/**
	 * The argument is added to the current progress, so it is an increment. For example, a maximum
	 * of 1000 followed by calls with 200 and 300 shows 500.
	 */
	public void onDownloadTaskProgress(int length)
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.setProgress(progressDialog.getProgress() + length);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is ignored, so RESULT_ERROR from any started activity closes the splash
		// screen.
		if(resultCode == LanguagesActivity.RESULT_ERROR)
		{
			CustomLog.d("RESULT_ERROR, Splash finishing");
			finish();
		}
		
	}
	
	/**
	 * The result must not be null. Only the exact string "yes" opens the update screen. Any other
	 * answer launches the app if the last update is under 60 days old, and otherwise opens the
	 * no-connection screen and finishes.
	 */
	public void onUpdateChecked(String result)
	{

		if(result.equals("yes"))
		{
			Intent i = new Intent(this, UpdateActivity.class);
			startActivityForResult(i, REQUEST_PERFORM_UPDATE);
		}
		else
		{
			long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastUpdateTime", 0);
			long differenceInHours = (Calendar.getInstance().getTimeInMillis() - lastUpdateTime) / 3600000L;
			// For example, 25 hours since the last update launches the app, while 1500 hours shows
			// the no-connection screen.
			if(differenceInHours < 1440 && differenceInHours >= 0)
				launchApp();
			else
			{
				Intent i = new Intent(this, UpdateActivity.class);
				i.putExtra("isNoConnection", true);
				startActivity(i);
				finish();
			}
		}

	}
	
	/**
	 * A retired app stops at the retired dialog. Otherwise the disclaimer is shown until it has
	 * been read, then the root screen follows, and the splash screen finishes.
	 */
	private void launchApp()
	{
		Intent i;
		if(Util.isAppRetired(this))
		{
			showRetiredDialog();
		}
		else
		{
			if(((MyMoodApplication)getApplication()).isDisclaimerRead())
			{
				i = new Intent(this, RootActivity.class);
			}
			else
			{
				i = new Intent(this, DisclaimerActivity.class);
			}
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
			
		}
	}
	
	private void showRetiredDialog()
	{
		try {
			// The retirement message and access rule are read from "app_settings.json" under the
			// "Download" folder in the app's files directory.
			AppSettings appSettings = (AppSettings)JSONManager.getObjectFromJSON(
					AppSettings.class, getFilesDir().getPath() + "/Download",
					"app_settings.json", "settings");
			
			String textRetiredStr = "";
			if (appSettings != null)
			{
				textRetiredStr = appSettings.retire.message;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setMessage(textRetiredStr)
					.setTitle(MyMoodApplication.getString("app_name"));
			builder.setCancelable(true);
			
			// A "disableAccess" value of "0" adds an OK button that continues exactly like
			// launchApp. Any other value gives a dialog that cannot be cancelled and has no
			// button, so the user cannot get past it.
			if (appSettings.retire.disableAccess.equals("0"))
				builder.setPositiveButton(MyMoodApplication.getString("ok"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						Intent i;
						if(((MyMoodApplication)getApplication()).isDisclaimerRead())
						{
							i = new Intent(SplashActivity.this, RootActivity.class);
						}
						else
						{
							i = new Intent(SplashActivity.this, DisclaimerActivity.class);
						}
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(i);
						finish();
					}
				});
			else
				builder.setCancelable(false);
			
			retiredDialog = builder.create();
			retiredDialog.show();
			
		} catch (Exception e) {			
			// If reading the settings or building the dialog fails, only a log entry is written
			// and no dialog appears.
			CustomLog.e("Error", e.getLocalizedMessage());
		}
	}

}
