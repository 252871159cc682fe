package com.priveren.letstalk.utils;

import android.content.Context;
import android.graphics.Typeface;

/** Utility that loads the application fonts once. It only keeps track
 * of two fonts, one for the normal font, another one for the bold font.
 */
public class ApplicationFont
{
	/** Instance of the normal font. */
	private Typeface normal;

	/** Instance of the bold font. */
	private Typeface bold;
	
	/** Gets an instance of the normal font.
	 * @return An instance of the normal font. */
	public Typeface normal(){return normal;}
	
	/** Gets an instance of the bold font.
	 * @return An instance of the bold font. */
	public Typeface bold(){return bold;}
	
	/**
	 * Creates a new instance of ApplicationFont and loads the fonts.
	 * @param context Context where the action is happening.
	 */
	public ApplicationFont(Context context)
	{
		// Both faces are loaded once per instance; a missing asset makes createFromAsset throw.
		normal = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf");
	}
}
