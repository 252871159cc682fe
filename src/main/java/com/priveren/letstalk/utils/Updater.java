/*
 * Keeps the app's downloadable content in step with the CMS on a background thread started from
 * the splash screen. run() first fetches the language list to work out and save the manifest URL
 * for the saved language, then updateFiles() fetches that manifest and downloads each listed file
 * that is missing or whose checksum changed. Progress and completion are posted back to the
 * SplashActivity on the UI thread. The saved Download/manifest.json is the record each later run
 * compares against, and isUpdateNeeded() repeats the same comparison without downloading anything.
 */
package com.priveren.letstalk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.priveren.letstalk.Const;
import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.splash.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

import net.sqlcipher.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Updater implements Runnable {
	
	private SplashActivity activity;
	
	/**
	 * Built once, when the class loads, from the Const values; the CDN key is sent as the whole
	 * query string.
	 */
	public static String languagesUrl = Const.CMSurl+"/languages.json"+"?"+Const.CDNkey;
	
	public Updater(SplashActivity activity, boolean isEnglishTest) {
		this.activity = activity;
	}

	/**
	 * Both steps catch their own errors, so a failed language download still lets updateFiles run
	 * with whatever URL an earlier run saved. onDownloadTaskCompleted is posted in every case,
	 * success or failure.
	 */
	public void run() {
		try {
			downloadLanguages();
			
			updateFiles(activity, PreferenceManager.getDefaultSharedPreferences(activity).getString("currentLanguageURL", ""));
		} catch (Exception e) {
			CustomLog.eForce("Error", e.getLocalizedMessage());
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.onDownloadTaskCompleted();
			}
		});		
	}
		
	/**
	 * Saves languages.json under files/Download, then stores the manifest URL for the saved
	 * language in the "currentLanguageURL" preference. Failures are logged and swallowed, which
	 * leaves the earlier preference values in place.
	 */
	private void downloadLanguages(){
		try{
			File manifestDir = new File(activity.getFilesDir().getPath(), "Download");
			File manifest = new File(manifestDir, "languages.json");
			if(!manifestDir.exists()){
				manifestDir.mkdir();
			}
			// The request is a POST, and the body is streamed to the file byte for byte before any
			// parsing, so later reads use the copy on disk.
			manifest.createNewFile();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			String url=languagesUrl;
			CustomLog.d("CMS request "+ url);
			HttpPost httpPost = new HttpPost(url); 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();	
			InputStream istr=httpEntity.getContent();
			if(istr!=null){
			OutputStream fos = new FileOutputStream(manifest);
			int b;
	        byte[] buffer = new byte[1024];
	        while((b = istr.read(buffer)) != -1)
	        {
	            fos.write(buffer, 0, b);
	        }
	        istr.close();
	        fos.close();
	        
	        String currentLanguageURL = "";

			JSONArray languages = (JSONArray)JSONManager.getJSONObjectFromFile(activity.getFilesDir().getPath()+"/Download", "languages.json", "languages");
			String lang = PreferenceManager.getDefaultSharedPreferences(activity).getString("currentLanguage", "");
			String serverUrl = ((JSONObject)JSONManager.getJSONObjectFromFile(activity.getFilesDir().getPath()+"/Download", "languages.json", null)).getString("serverUrl");
			try {
			// Entries are matched by "language", ignoring case, and the first match wins. A lookup
			// error here is logged, and the URL is still built below with whatever was found.
			for(int i=0;i<languages.length();i++){
				JSONObject curr= languages.getJSONObject(i);
				if(curr.getString("language").equalsIgnoreCase(lang)){
					currentLanguageURL = curr.getString("manifest");
					break;
				}
				
			}
			}catch(Exception e){
				CustomLog.eForce("ERROR",e.getLocalizedMessage());
			}			
			// With serverUrl "S/", manifest "en.json" and CDNkey "K" this gives "S/en.json?K".
			// When no language matched, the middle part stays empty and the result is "S/?K".
			currentLanguageURL=serverUrl+currentLanguageURL+"?"+((JSONObject)JSONManager.getJSONObjectFromFile(activity.getFilesDir().getPath()+"/Download", "languages.json", null)).getString("CDNkey");
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("currentLanguage", lang).commit();
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("currentLanguageURL", currentLanguageURL).commit();
		}
	}
	catch(Exception e){
		CustomLog.eForce("ERROR",e.getLocalizedMessage());
		
	}
	}
	
	/**
	 * Returns false when any step throws, and true otherwise. The saved manifest is replaced only
	 * after the whole loop has run, so a failure partway through keeps the old one for the next
	 * comparison.
	 */
	public boolean updateFiles(final Context context, String url) {
		boolean ret = true;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			CustomLog.d("CMS request "+ url);
			HttpPost httpPost = new HttpPost(url); 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();	
			InputStream istr=httpEntity.getContent();
			// The body is decoded as ISO-8859-1, and a newline is added after each line before
			// parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(istr,"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		    istr.close();
		    reader.close();
		    
		    String json = sb.toString();
		    
		    JSONObject jsonManifest = new JSONObject(json);
			File manifestDir = new File(context.getFilesDir().getPath(), "Download");
			File manifest = new File(manifestDir, "manifest.json");
			
			JSONArray files = jsonManifest.getJSONObject("manifest").getJSONArray("files");
			String manifestURL = jsonManifest.getJSONObject("manifest").getString("url");
			
			boolean isUpdatePerformed = false;
			// Taken before the loop, because the loop can itself write a file named manifest.json
			// into the same directory.
			boolean newManifest = !manifest.exists();
			boolean progressBarShown = false;
			// This is the length of the whole array, so it counts entries that are skipped below
			// for API level or path.
			int downloadCount = files.length();
			int old = 0;

			JSONObject oldManifest = null;
			try {
				oldManifest = (JSONObject)JSONManager.getJSONObjectFromFile(context.getFilesDir().getPath()+"/Download", "manifest.json", "manifest");
			} catch (Exception e) {
				CustomLog.e("Error", e.getLocalizedMessage());
			}
			JSONArray oldFiles = null;
			if (oldManifest != null)
				oldFiles = oldManifest.getJSONArray("files");
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			// The directory name gets a leading dot, and the .nomedia file keeps Android's media
			// scanner from indexing the videos stored there.
			File mediaDir = new File(extStorageDirectory +"/."+context.getResources().getString(R.id.sqllog));
			if(!mediaDir.exists())
				mediaDir.mkdir();
			File nomedia = new File(mediaDir,".nomedia");
			if(!nomedia.exists())
				nomedia.createNewFile();
		    for (int i = 0; i < files.length(); i++) {
		    	File currentFile;
		    	boolean needsUpdate=false; 
		    	String fileName = files.getJSONObject(i).getString("name");
				String checksum = files.getJSONObject(i).getString("checksum");
				// Media files go to external storage. On GINGERBREAD_MR1 and later, names
				// containing "androidfallback" are skipped; on older releases only those names are
				// kept.
				if(fileName.endsWith(".m4v") || fileName.endsWith(".m4a") || fileName.endsWith(".mp4") || fileName.endsWith(".avi")){
			        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
			        			if(fileName.contains("androidfallback"))
			        				continue;
			        			else
			                	currentFile = new File(mediaDir,fileName); 
			            }
			        	else{
			        		if(!fileName.contains("androidfallback"))
			    				continue;
			        			else
			                	currentFile = new File(mediaDir,fileName); 
			            	}	

					//They need to be stored on sdcard
			        	if(!isInsideDir(mediaDir, currentFile))
			        		continue;
			        	}
				else{
					currentFile = new File(manifestDir, fileName);
					if(!isInsideDir(manifestDir, currentFile))
						continue;
				}
		    	// With no saved manifest, needsUpdate stays false, and the write condition below
		    	// then forces the download.
		    	if(currentFile.exists() && !newManifest && oldManifest != null){
					// The old entry at the same index is tried first. If its name differs, the
					// whole old list is searched by name instead.
					JSONObject curr = oldFiles.optJSONObject(i);
		    		String old_fileName = curr == null ? "" : curr.getString("name");
		    		if(old_fileName.equals(fileName)){
			    		String old_checksum = curr.getString("checksum");
			    		if(!old_checksum.equals(checksum))
				    		needsUpdate = true;
		    		} 
		    		else
		    			needsUpdate = Updater.compareChecksumByFileName(oldFiles, fileName, checksum); 
			    	}
		    	
		    	DefaultHttpClient httpClient1 = new DefaultHttpClient();
		    	// The request is made for every kept entry, even when nothing will be written, and
		    	// the query string is the CDN key read back from languages.json.
		    	url=manifestURL+fileName+"?"+((JSONObject)JSONManager.getJSONObjectFromFile(activity.getFilesDir().getPath()+"/Download", "languages.json", null)).getString("CDNkey");
				CustomLog.d("CMS request "+ url);
				HttpPost httpPost1 = new HttpPost(url); 
				HttpResponse httpResponse1 = httpClient1.execute(httpPost1);
				HttpEntity httpEntity1 = httpResponse1.getEntity();	
				istr=httpEntity1.getContent();
		    							    	
		    	if(istr!=null ){
					// A file is written only when it is missing locally, its checksum changed, or
					// there is no saved manifest.
					if(!currentFile.exists() || needsUpdate || oldManifest == null)
					{
						if( !currentFile.getName().equalsIgnoreCase("manifest.json"))
							isUpdatePerformed = true;
						
						// Remembers the index of the last file written, so the progress value
						// below counts from there.
						old = i;
		
						// The progress UI is started once, on the first real download, and
						// manifest.json does not count as one.
						if(!progressBarShown && !currentFile.getName().equalsIgnoreCase("manifest.json")){
							progressBarShown = true;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									activity.onDownloadFilesBegins(downloadCount);
								}
							});
							
						}
						
						currentFile.createNewFile();
						
						OutputStream fos = new FileOutputStream(currentFile);
						int b;
				        byte[] buffer = new byte[1024];
				        while((b = istr.read(buffer)) != -1)
				        {
				            fos.write(buffer, 0, b);
				        }
				        istr.close();
				        fos.close();												
				    }
		    	}	
		    	final int oldFinal = old;
		    	final int iFinal=i;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// If the last write was at i=3, then at i=5 this reports 6-3=3. A write at
						// i=5 itself reports 1.
						activity.onDownloadTaskProgress((iFinal+1)-oldFinal);
					}
				});
				
		    }
		    // Stale files are removed only when a saved manifest already existed. After that, the
		    // new response is written over it as a whole, which is why readers look up its
		    // "manifest" key.
		    if(!manifest.exists()){
		    	manifestDir.mkdir();
		    	manifest.createNewFile();
		    }else{
		    	deleteUnusedFiles(oldManifest,jsonManifest);
		    }
		    
		    OutputStream fos = new FileOutputStream(manifest);
			fos.write(jsonManifest.toString().getBytes());
			fos.close();	
			
			// The time is recorded only after the whole run has succeeded.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis()).commit();
			
			// Marks the disclaimer unread only when a file other than manifest.json was written.
			if (isUpdatePerformed)
				((MyMoodApplication)activity.getApplication()).setDisclaimerUnRead();
		} catch (Exception e) {
			ret = false;
			CustomLog.eForce("ERROR",e.getLocalizedMessage());
		}
		return ret;
	}
	
	/**
	 * Both paths are made canonical, and a separator is added to the base, so that a sibling such
	 * as "Download2" does not pass as being inside "Download". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true only when an entry with the same name exists and its checksum differs. A name
	 * that is not in the old list gives false, as does an old list whose entries all fail to
	 * parse.
	 */
	private static boolean compareChecksumByFileName(JSONArray array, String fileName, String checkSum){
		for (int i = 0; i < array.length(); i++) {
			JSONObject j;
			try {
				j = array.getJSONObject(i);
				String old_fileName = j.getString("name");
				if(old_fileName.equals(fileName)){
		    		String old_checksum = j.getString("checksum");
		    		if(old_checksum.equals(checkSum))
		    			return false;
		    		else
		    			return true;
				}
			} catch (JSONException e) {
				CustomLog.eForce("My Mood",
								 "Could not load manifest.json: failed to create JSON object in compareChecksumByFileName()", e);
			}
		}
		return false;
	}
	
	/**
	 * Names that are in the old manifest but not in the new one are deleted from files/Download
	 * only. Media kept on external storage is never removed here.
	 */
	private void deleteUnusedFiles(JSONObject oldJsonManifest, JSONObject newJsonManifest){
		try {
			File manifestDir = new File(activity.getFilesDir().getPath(), "Download");
			if(manifestDir.exists() && oldJsonManifest!=null && newJsonManifest!=null){
				JSONArray oldFiles = oldJsonManifest.getJSONArray("files");
				JSONArray newFiles = newJsonManifest.getJSONObject("manifest").getJSONArray("files");
				for (int i = 0; i < oldFiles.length(); i++) {
					File currentFile = new File(manifestDir, ((JSONObject) oldFiles.get(i)).getString("name"));
					if(!isInsideDir(manifestDir, currentFile))
						continue;
					boolean finded = false;
					for (int j = 0; j < newFiles.length(); j++) {
						if(((JSONObject) newFiles.get(j)).getString("name").equals(((JSONObject) oldFiles.get(i)).getString("name")))
						{
							finded = true;
							break;
						}
					}
					if(!finded)
					{
						currentFile.delete();
					}
				}
			}
		} catch (JSONException e) {
			CustomLog.e("Error", e.getLocalizedMessage());
		}
	}

	/**
	 * Returns "yes" as soon as one kept file needs downloading, and "no" otherwise. It also
	 * returns "no" when any step throws, for example when the saved URL is empty or cannot be
	 * reached.
	 */
	public static String isUpdateNeeded(Context context) {
		try {
			String ret = "no";
			DefaultHttpClient httpClient = new DefaultHttpClient();

			String url = PreferenceManager.getDefaultSharedPreferences(context).getString("currentLanguageURL", "");
			CustomLog.d("CMS request "+ url);
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream istr=httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(istr,"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		    istr.close();
		    reader.close();

		    String json = sb.toString();
		    JSONObject jsonManifest = new JSONObject(json);
			File manifestDir = new File(context.getFilesDir().getPath(), "Download");
			JSONArray files = jsonManifest.getJSONObject("manifest").getJSONArray("files");


			boolean needsUpdate = false;
			JSONObject oldManifest = null;
			oldManifest = (JSONObject)JSONManager.getJSONObjectFromFile(context.getFilesDir().getPath()+"/Download", "manifest.json", "manifest");
			JSONArray oldFiles = oldManifest == null ? null : oldManifest.getJSONArray("files");
			for (int i = 0; i < files.length(); i++) {
		    	String fileName = files.getJSONObject(i).getString("name");
				// Names containing manifest.json are skipped here, so the manifest alone can never
				// cause an update.
				if(fileName.contains("manifest.json") )continue;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && fileName.contains("androidfallback") ) continue;  //skip files not used on this API level
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && !fileName.contains("androidfallback") ) continue;
				String checksum = files.getJSONObject(i).getString("checksum");
				File currentFile;
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				if(fileName.endsWith(".m4v") || fileName.endsWith(".m4a") || fileName.endsWith(".mp4") || fileName.endsWith(".avi")){
					File mediaDir = new File(extStorageDirectory +"/."+context.getResources().getString(R.id.sqllog));
					currentFile = new File(mediaDir,fileName);   //They need to be stored on sdcard
				}
				else{
					currentFile = new File(manifestDir, fileName);
				}
				// Uses the same same-index-then-by-name check as updateFiles. needsUpdate is never
				// reset, but the loop stops at the first true value.
				if(currentFile.exists() && oldManifest != null){
					JSONObject curr = oldFiles.optJSONObject(i);
		    		String old_fileName = curr == null ? "" : curr.getString("name");
		    		if(old_fileName.equals(fileName)){
			    		String old_checksum = curr.getString("checksum");
			    		if(!old_checksum.equals(checksum))
				    		needsUpdate = true;
		    		}
		    		else
		    			needsUpdate = Updater.compareChecksumByFileName(oldFiles, fileName, checksum);
			    }
				if(needsUpdate || !currentFile.exists() || oldManifest == null)
				{
					// The file changed, it is missing locally, or no saved manifest tells
					ret = "yes";
					CustomLog.d("Update needed file = "+currentFile.getName());
					break;
				}
			}
			
			// Only a check that completes without finding anything refreshes lastUpdateTime.
			if(ret.equals("no"))
			{
				PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis()).commit();
				CustomLog.d("No update needed");
			}
			
			return ret;
		} catch (Exception e) {
			CustomLog.eForce("ERROR", e.getLocalizedMessage());
		}
		return "no";
	}
}
