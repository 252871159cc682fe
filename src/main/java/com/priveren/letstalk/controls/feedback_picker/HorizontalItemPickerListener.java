/*
 * Index callbacks from HorizontalItemPickerScrollView: focus during touches, selection on
 * settling.
 */
package com.priveren.letstalk.controls.feedback_picker;

public interface HorizontalItemPickerListener {
	public void onItemFocused(int oldItemIndex, int newItemIndex);
	public void onItemSelected(int oldItemIndex, int newItemIndex);
}
