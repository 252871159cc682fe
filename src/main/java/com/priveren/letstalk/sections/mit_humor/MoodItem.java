/*
 * Pairs a row's fixed text with its selection state, which the picker can change later.
 */
package com.priveren.letstalk.sections.mit_humor;

/**
 * One row of the mood picker.
 */
public class MoodItem
{
	private String text;
	private boolean selected;

	public MoodItem(String text, boolean selected)
	{
		this.text = text;
		this.selected = selected;
	}

	public String getText()
	{
		return text;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
