/*
 * Plain holder of four public strings, referenced from AppSettings.retire.
 */
package com.priveren.letstalk.model;

public class Retire {
	public String retire;
    public String title;
    public String disableAccess;
    public String message;
}
