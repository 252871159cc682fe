/*
 * Callback for a parent that must remeasure when NoteViewControl adds or removes ruled lines.
 */
package com.priveren.letstalk.controls.note_view;

public interface NoteViewContainer
{
	void onHeightChanged();
}
