/*
 * Callback NoteEditText uses to report a changed line count, old count first, then new.
 */
package com.priveren.letstalk.controls.note_view;

public interface OnNoteEditTextListener
{
	public void onLineCountChanged(int oldCount, int newCount);
}
