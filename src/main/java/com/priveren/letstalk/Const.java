package com.priveren.letstalk;

/**
 * Content server settings: the base address (no trailing slash) and the query text sent with
 * every request.
 */
public class Const
{
	/**
	 * Static and not final, so it can be changed while the app runs.
	 */
	public static String CMSurl = "http://localhost:8723";
	public static String CDNkey = "";
}
