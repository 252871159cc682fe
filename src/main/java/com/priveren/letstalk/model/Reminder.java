/*
 * Holds a reminder name that is set once by the constructor and then only read.
 */
package com.priveren.letstalk.model;

public class Reminder{
	private String name;
	
	public Reminder(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
