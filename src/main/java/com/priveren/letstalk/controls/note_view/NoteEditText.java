/*
 * Keeps a prefix of leadingSpacesLength characters at the start of the text. setNoteText adds it,
 * getNoteText strips it, onSelectionChanged keeps the cursor after it, and a TextWatcher puts back
 * any part that an edit deletes. After each edit the same watcher compares line counts and reports
 * any change to the listener.
 */
package com.priveren.letstalk.controls.note_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoteEditText extends EditText
{
	protected static final String leadingSpaces="";
	protected static final int leadingSpacesLength = leadingSpaces.length();
	OnNoteEditTextListener listener;
	

	protected int removedLeadingSpacesCount = 0;
	protected boolean leadingSpacesSet = false;
	int savedLineCount = 1;
	public NoteEditText(Context context)
	{
		super(context);
		init();
	}
	
	public NoteEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public NoteEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		savedLineCount = getLineCount();
		addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (start >= 0 && start < leadingSpacesLength)
				{
					// Counts the prefix characters that the pending edit covers. With a prefix of
					// 4, start 2 and count 5 give 4 - 2 = 2, while start 1 and count 2 give 2.
					removedLeadingSpacesCount = (start + count >= leadingSpacesLength) ? (leadingSpacesLength - start) : count; 
				}
			
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Deleted prefix characters come back as spaces at position 0, and the line-count
				// check is skipped on this pass.
				if (removedLeadingSpacesCount > 0)
				{
					StringBuffer sb = new StringBuffer(removedLeadingSpacesCount);
					for (int i=0; i < removedLeadingSpacesCount; i++)
					{
						sb.append(" ");
					}
					s.insert(0, sb.toString());
				}
				else
				{
					// A count of 0, as init can read before layout, is taken as one line.
					if (savedLineCount == 0)
					{
						savedLineCount = 1;
					}						
					int lineCount = getLineCount();
					if (savedLineCount != lineCount)
					{
						if (listener != null)
						{
							listener.onLineCountChanged(savedLineCount, lineCount);
						}
						savedLineCount = lineCount;
					}
				}
			}
		});
	}
	
	

	public void setListener(OnNoteEditTextListener listener)
	{
		this.listener = listener;
	}
	
	public void setNoteText(String text)
	{
		// The prefix is added only on the first call; later calls set the text unchanged.
		if ( ! leadingSpacesSet)
		{
			setText(leadingSpaces + text);
		}
		else
		{
			setText(text);
		}
		leadingSpacesSet = true;
	}
	
	public String getNoteText()
	{
		// Expects the content to still start with the prefix.
		return getText().toString().substring(leadingSpacesLength);
	}
	
	@Override
	public void onSelectionChanged(int start, int end)
	{
		if (isEnabled()) {
			if (getText() != null && getText().length() > 0)
			{
				// A selection end inside the prefix moves to just after it. setSelection then
				// calls this method again with the moved values, which reach super. While the view
				// is disabled, super is not called.
				boolean moveStart = start >= 0 && start < leadingSpacesLength;
				boolean moveEnd = end >= 0 && end < leadingSpacesLength;
				if (moveStart || moveEnd)
				{
					setSelection(
						moveStart ? leadingSpacesLength : start, 
						moveEnd ? leadingSpacesLength : end
					);
				}
				else
				{
					super.onSelectionChanged(start, end);
				}
			} else {
				super.onSelectionChanged(start, end);
			}
		}
	}
	
}
