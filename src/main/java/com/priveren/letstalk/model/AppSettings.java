/*
 * Plain holder of public string settings and a nested Retire, with no behaviour of its own.
 */
package com.priveren.letstalk.model;

public class AppSettings {
	public String intro_video;
	public Retire retire;
	public String moodalarm;
	public String medicinalarm;
	public String q_a;
	public String self_care;
}
