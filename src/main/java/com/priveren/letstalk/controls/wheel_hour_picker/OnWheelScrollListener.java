package com.priveren.letstalk.controls.wheel_hour_picker;

/**
 * Listener for the start and end of wheel scrolling.
 */
public interface OnWheelScrollListener
{
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view.
	 */
	void onScrollingFinished(WheelView wheel);
}
