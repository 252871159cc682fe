/*
 * Holds a note's id and text and carries them through a Parcel so a note can be passed between
 * Android components.
 */
package com.priveren.letstalk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the encrypted Notes table. A new note has id -1 until it is stored.
 */
public class Note implements Parcelable
{
	private long id = -1;
	private String text = "";

	public Note()
	{
	}

	private Note(Parcel in)
	{
		// Reads in the order writeToParcel writes, id then text; the two must change together.
		id = in.readLong();
		text = in.readString();
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		dest.writeString(text);
	}

	/**
	 * Android uses CREATOR to rebuild notes from a Parcel.
	 */
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>()
	{
		public Note createFromParcel(Parcel in)
		{
			return new Note(in);
		}

		public Note[] newArray(int size)
		{
			return new Note[size];
		}
	};
}
