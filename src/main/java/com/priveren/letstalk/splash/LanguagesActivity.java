package com.priveren.letstalk.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.JSONManager;
import com.priveren.letstalk.utils.Updater;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;
import com.webtrends.mobile.android.WebtrendsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesActivity extends WebtrendsActivity {

	/**
	 * Result codes returned to the activity that started this screen.
	 */
	public static int RESULT_ERROR = 101;
	public static int RESULT_LANGUAGE_SET = 102;
	
	private ProgressBar progressBar;
	private TextView textSelectCountry;
	private Button btnOk;
	private ListView listLanguages;
	private ArrayList<LanguageItem> languages;
	private LanguagesAdapter adapter;
	private JSONArray languagesJSON;
	private LanguageItem selectedLanguage = null;
	private String serverUrl;
	private Dialog errorDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_languages);
		
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		this.textSelectCountry = (TextView)this.findViewById(R.id.textSelectCountry);
		this.btnOk = (Button)this.findViewById(R.id.btnOk);
		this.listLanguages = (ListView)this.findViewById(R.id.listLanguages);
		
		this.listLanguages.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every row first so that only one language is ever marked selected.
				for (LanguageItem item : languages) {
					item.setSelected(false);
				}
				languages.get(position).setSelected(true);
				adapter.notifyDataSetChanged();
				selectedLanguage = languages.get(position);
				btnOk.setEnabled(selectedLanguage!=null);
				// Alpha 200 makes the disabled OK button look dimmed; 255 is fully opaque.
				btnOk.getBackground().setAlpha(selectedLanguage!=null ? 255 : 200);
				
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		initStrings();
		this.btnOk.setEnabled(selectedLanguage!=null);
		this.btnOk.getBackground().setAlpha(selectedLanguage!=null ? 255 : 200);
		
		// A new download runs on every resume, so the list is always rebuilt from the latest
		// server copy.
		LanguageDownloader ld = new LanguageDownloader();
		ld.execute("");	
		try {
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Languages", "Languages view", "view", null, null);
        } catch (IllegalWebtrendsParameterValueException exception) {
        	WebtrendsDataCollector.getLog().e(exception.getMessage());        	
        }		
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		this.progressBar.setVisibility(View.GONE);
		if (errorDialog!=null) {
			if (errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
		}
		// Leaving the screen in any way ends it with RESULT_ERROR; the caller has to start it
		// again to choose.
		setResult(RESULT_ERROR);
		this.finish();
		
	}
	
	private void initStrings() {
		this.textSelectCountry.setTypeface(MyMoodApplication.getBoldFont());
		this.textSelectCountry.setText("Please select your country");
		
		this.btnOk.setTypeface(MyMoodApplication.getNormalFont());
		this.btnOk.setText("Ok");
	}
	/**
	 * Stores the selected language and its manifest URL, then restarts the splash screen.
	 */
	public void onBtnOkClick(View view) {
		// With no selection an empty string is stored for both keys, not a missing value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentLanguage",selectedLanguage==null?"":selectedLanguage.getLanguage()).commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentLanguageURL",selectedLanguage==null?"":serverUrl + selectedLanguage.getManifest()).commit();
		Intent i = new Intent(this, SplashActivity.class);
		// CLEAR_TOP brings back an existing SplashActivity on the stack, which reloads with the
		// new language.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		
	}
	
	private class LanguageDownloader extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute(){
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String ret;
			try {
					ret = "ok";
					
				 File downloadDir = new File(getFilesDir().getPath(), "Download");
				 File localLangFile = new File(downloadDir , "languages.json");
				 if (!downloadDir.exists()) {
				 		downloadDir.mkdir();
				 }
				 // Creates an empty file even if the download then fails, so an old languages.json
				 // is cut to nothing.
				 localLangFile.createNewFile();
				  DefaultHttpClient httpClient = new DefaultHttpClient();
			      CustomLog.d("CMS request " + Updater.languagesUrl);
			      HttpPost httpPost = new HttpPost(Updater.languagesUrl);
			      // Any network or I/O failure falls to the catch below and returns "error";
			      // streams stay open when an exception interrupts the copy.
			      HttpResponse httpResponse = httpClient.execute(httpPost);
			      HttpEntity httpEntity = httpResponse.getEntity();
			      InputStream istr =  httpEntity.getContent();
			      if (istr != null) {
			          OutputStream fos = new FileOutputStream(localLangFile);
			          // Copies in 1 KB chunks until read() returns -1 at end of stream.
			          byte[] buffer = new byte[1024];
			          while(true) {
			          	int read = istr.read(buffer);
			          	if (read == -1) {
			          		break;
			          	} else {
			          		fos.write(buffer,0, read);
			          	}
			          }
			          istr.close();
			          fos.close();
			      }
				
			} catch (Exception e) {
				CustomLog.eForce("ERROR", e.getLocalizedMessage());
				ret = "error";
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			// onPause has already ended the screen when the user left it during the download.
			if (!isFinishing())
				onDownloadLanguagesCompleted(result);
			
		}
	}

	private void onDownloadLanguagesCompleted(String result) {
		// Must match the "ok" string returned by doInBackground; any other value shows the error
		// dialog.
		if (result.trim().equalsIgnoreCase("ok")) {
			try {
				// get server url
				serverUrl = ((JSONObject)JSONManager.getJSONObjectFromFile(getFilesDir().getPath() + "/Download", "languages.json" , null)).getString("serverUrl");
				// getlist of languages
				languagesJSON = (JSONArray)JSONManager.getJSONObjectFromFile(getFilesDir().getPath() + "/Download", "languages.json" , "languages");
				languages = new ArrayList<LanguageItem>();
				// populate language list
				for (int i =0; i < languagesJSON.length(); i++ ) {
					JSONObject item = (JSONObject)languagesJSON.get(i);
					// Each entry needs language, display and manifest; one missing key throws and
					// leaves the list without an adapter.
					languages.add(new LanguageItem(item.getString("language"), item.getString("display"), item.getString("manifest")));
				}
				adapter = new LanguagesAdapter(this, languages);
				listLanguages.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				CustomLog.e("Error", e.getLocalizedMessage());
			}
		} else {
			errorDialog = new Dialog(this);
			errorDialog.setCancelable(true);
			errorDialog.setContentView(R.layout.no_connection_dialog);
			errorDialog.setTitle("Error");
			
			errorDialog.show();
			// Cancelling the dialog with Back or a tap outside ends the activity with
			// RESULT_ERROR.
			errorDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Intent returnIntent = new Intent();
					setResult(RESULT_ERROR,returnIntent);
					finish();
				}
			});
			Window w = errorDialog.getWindow();
			w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		}
		Handler handler = new Handler();
		// Switches on scrollbar fading 2.5 s after load, whether the load worked or failed.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listLanguages.setScrollbarFadingEnabled(true);
				listLanguages.invalidate();
				
			}
		}, 2500);
		
	}

}
