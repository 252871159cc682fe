/*
 * Loads key/value text pairs from a downloaded strings file into Spanned values and looks them up
 * by key. init() compiles the line pattern, then loads the file through changeLanguage(). get()
 * turns escaped <sup> markers into superscript spans and removes the tag text. A lookup with no
 * entry returns the key itself.
 */
package com.priveren.letstalk.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMDictionary 
{
	/**
	 * Null before the first load and for a moment during changeLanguage(). A file that is missing
	 * or unreadable leaves it empty but not null.
	 */
	private HashMap<String, Spanned>	map;
	private Pattern						pattern;
	private boolean 					initialized 		= false;
	Context 							ctx;
	
	public SMDictionary(Context ctx) 
	{
		this.ctx = ctx;
	}
	
	
	/**
	 * The pattern matches a whole line of the form "key" = "value"; with keys made of letters,
	 * digits and underscores. A value may hold \" but no bare quote.
	 */
	public void init()
	{
		CustomLog.d("Dictionary init()");
		
		// Pattern: "key" = "value";
		pattern = Pattern.compile("\\\"([a-zA-Z0-9_]+)\\\"\\s*=\\s*\\\"(([^\\\"]|\\\\\")*)\\\";");
		
		changeLanguage();
		
		initialized = true;
	}
	
	private void clearMap() 
	{
		if (map != null) 
		{
			map.clear();
			map = null;
		}
	}
	
	/**
	 * Always reads Download/localized.strings under the app's files directory. A missing file
	 * throws FileNotFoundException, which is caught, so the map stays empty.
	 */
	private void loadMapFromFile(String file) 
	{
		map = new HashMap<String, Spanned>();
		
		File dictionary = new File( (ctx.getFilesDir().getPath() + "/Download"), "localized.strings");
		
		InputStream in = null;
		
		try 
		{
			in = new FileInputStream(dictionary);
			BufferedReader buffreader = new BufferedReader(new InputStreamReader(in));
			
			String line = "";
			Matcher matcher;
			Spanned value;
			
			// Each entry must sit on one line. Lines that do not fully match are skipped.
			while ((line = buffreader.readLine()) != null)
			{
				matcher = pattern.matcher(line);
				
				if (matcher.matches())
				{
					String text = matcher.group(2);
					// The <sup> tags are escaped, so Html.fromHtml keeps them as text and get() can
					// still find them.
					if(text.contains("<sup>")) 
					{
						text = text.replace("<sup>","&lt;sup&gt;").replace("</sup>","&lt;/sup&gt;");
					}
					// Escapes are undone before HTML parsing, with \n becoming <br> so
					// Html.fromHtml keeps the line break. \\ is handled last, so it turns into a
					// single backslash.
					value = Html.fromHtml(
							text
							.replace("\\\"", "\"")
							.replace("\\'", "'")
							.replace("\\n", "<br>")
							.replace("\\\\", "\\")
							);
					
					// A key that appears again later in the file replaces the earlier value.
					map.put(matcher.group(1), value);
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (in != null)
			try { in.close(); } catch (IOException ex) { }
	}
	
	public void changeLanguage() 
	{
		clearMap();
		loadMapFromFile("localized.strings");
	}

	/**
	 * Returns a new builder each time, so callers can change it without affecting the map.
	 */
	public Spanned get(String key) 
	{
		if (map == null) 
		{
			CustomLog.d("dictionary not initialized");
			return new SpannableStringBuilder(key);
		}
		
		if (map.containsKey(key)) 
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(map.get(key));
			
			int i = map.get(key).toString().indexOf("<sup>");
			int j = map.get(key).toString().indexOf("</sup>");
			// For "x<sup>2</sup>", i is 1 and j is 7, so both spans cover index 6 to 7, which is
			// the "2".
			while(i != -1 && j != -1) // there is a sup tag
			{ 
				// add 5 to avoid the text inside the tag
				ssb.setSpan(new SuperscriptSpan(), i + "<sup>".length(), j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan((float) 0.75), i + "<sup>".length(), j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				i = map.get(key).toString().indexOf("<sup>", j);
				j = map.get(key).toString().indexOf("</sup>", i);
			}
			
			i = map.get(key).toString().indexOf("<sup>");
			j = map.get(key).toString().indexOf("</sup>");
			while(i != -1 && j != -1) // there is a sup tag
			{
				// After the opening tag is removed, the closing tag sits 5 characters earlier. For
				// "x<sup>2</sup>", the first delete leaves "x2</sup>" and the second removes index
				// 2 to 8, giving "x2", with the span moved to cover the "2".
				ssb.delete(i, i + "<sup>".length());
				ssb.delete(j - "<sup>".length(), j - "<sup>".length() + "</sup>".length());
				i = ssb.toString().indexOf("<sup>");
				j = ssb.toString().indexOf("</sup>");
			}
			return ssb;
		}
		
		return new SpannableStringBuilder(key);
	}
	
	/**
	 * True after init() even when the file was missing and the map is empty.
	 */
	public boolean isInitialized()
	{
		return this.initialized;
	}
	
}
