package com.priveren.letstalk.splash;

/**
 * One language of languages.json, and whether it is the one chosen in the list.
 */
public class LanguageItem
{
	private String language;
	private String display;
	private String manifest;
	/**
	 * Starts unselected; only the selection changes after construction.
	 */
	private boolean selected = false;

	public LanguageItem(String language, String display, String manifest)
	{
		this.language = language;
		this.display = display;
		this.manifest = manifest;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getDisplay()
	{
		return display;
	}

	public String getManifest()
	{
		return manifest;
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
