/*
 * Turns a HorizontalScrollView into a picker that snaps to fixed-width items and reports selection
 * by index. Each touch goes first to a GestureDetector, whose onFling can jump several items;
 * otherwise onTouch tracks drag distance and, on release, either snaps to the nearest item or
 * treats the touch as a tap on a nearby label. Every jump ends in scrollToItem, which clamps the
 * index, scrolls and notifies the listener. setItemWidth and setMaxItem must be called before the
 * first touch, as all item arithmetic divides by or clamps to them.
 */
package com.priveren.letstalk.controls.feedback_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.priveren.letstalk.utils.CustomLog;

public class HorizontalItemPickerScrollView extends HorizontalScrollView implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	
	protected static final int FLING_DISTANCE_THRESHOLD = 100;
	protected static final int FLING_VELOCITY_THRESHOLD = 800;
	protected static final int SWIPE_ITEM_FACTOR = 2;
	protected int maxItem = 0;
	protected int itemWidth = 0;
	protected GestureDetector gestureDetector;
	protected boolean flingEnabled = true;
	protected boolean shouldScroll = true;
	/**
	 * Selected index; -1 until the first scrollToItem.
	 */
	protected int activeItem = -1;
	/**
	 * Item nearest the scroll offset, kept so onItemFocused fires only on a change.
	 */
	protected int itemInFocus = 0;
	
	/**
	 * Raw screen x where the drag began; -1 after a cancel, which sends the next release down the
	 * tap path.
	 */
	protected float prevScrollX = -1;
	
	HorizontalItemPickerListener listener;
	protected boolean start = true;
	
	public HorizontalItemPickerScrollView(Context context) {
		super(context);
		CustomLog.d("My Mood", "HorizontallScrollItemPicker 1");
		init();
	}
	
	public HorizontalItemPickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomLog.d("My Mood", "HorizontallScrollItemPicker 2");
		init();
	}
	
	public HorizontalItemPickerScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		CustomLog.d("My Mood", "HorizontallScrollItemPicker 3");
		init();
	}

	protected void init() {
		
		CustomLog.d("My Mood", "HorizontallScrollItemPicker init()");

		gestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(this);
	}
	
	public void setItemWidth(int itemWidth) {
		CustomLog.d("My Mood", "horizontal item picker item width = " + itemWidth);
		this.itemWidth = itemWidth;
	}
	
	public void setMaxItem(int maxItem) {
		this.maxItem = maxItem;
	}
	
	public void setFlingEnabled(boolean enable) {
		flingEnabled = enable;
	}
	
	public void setHScrollItemPickeListener(
			HorizontalItemPickerListener listener) {
		this.listener = listener;
	}
	
	public int getActiveItem() {
		return activeItem;
	}
	
	public void disableScroll() {
		shouldScroll = false;	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean handled = false;
		int lastItemInFocus;
		
		// A fling that onFling handles returns true here, so the UP branch below is skipped for
		// that touch.
		if (gestureDetector.onTouchEvent(event))
			return true;
		else {
			
			lastItemInFocus = itemInFocus;
			itemInFocus = getItemFromXPosition(getScrollX());
			
			if (itemInFocus != lastItemInFocus) {
				if (listener != null) {
					listener.onItemFocused(lastItemInFocus, itemInFocus);
				}
			}
			
			float x = event.getRawX();
			
			// DOWN, MOVE and CANCEL return false so HorizontalScrollView's own touch handling
			// still drags the content; UP returns true so the snapping here replaces its own
			// fling.
			switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					// Stops a scrolling parent from taking the drag; released again on UP and
					// CANCEL.
					getParent().requestDisallowInterceptTouchEvent(true);
					
					start = true;
					prevScrollX = x;
					
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					if (start) {
						prevScrollX = x;
						start = false;
					}
					
					break;
					
				case MotionEvent.ACTION_CANCEL:
					
					start = true;
					prevScrollX = -1;
					scrollToItem(activeItem);
					getParent().requestDisallowInterceptTouchEvent(false);
					
					break;
					
				case MotionEvent.ACTION_UP:
					
					start = true;
					int minFactor = itemWidth / 2;	// number of pixels to move to find the next selected item
					
					// Over half an item of movement counts as a drag; with itemWidth 43 the finger
					// must travel more than 21 px.
					if (prevScrollX > 0 && Math.abs(prevScrollX - x) > minFactor) {
						int currentItem = getItemFromXPosition(getScrollX());
						scrollToItem(currentItem);
					} else {
						// Tap path: the active label sits just after the inner layout's left
						// padding, so the tapped label is that many item widths away from it.
						int delta = (int) Math.floor((event.getX() - getChildAt(0).getPaddingLeft()) / itemWidth);
						// Example: itemWidth 43, left padding 123 and a tap at x 200 give floor(77
						// / 43) = 1, the item right of the active one; a tap inside the left
						// padding gives a negative delta.
						scrollToItem(activeItem + delta);
					}
					
					getParent().requestDisallowInterceptTouchEvent(false);
					
					return true;
					
				default:
					handled = false;
					break;
						
			}

			return handled;
		}
	}	
	
	private int getItemFromXPosition(float x) {
		
		// Rounds to the nearest item: with itemWidth 43, x 70 gives (70 + 21) / 43 = 2.1, so item
		// 2.
		return (int) ((x + (itemWidth / 2)) / itemWidth);
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean handled = false;
		
		getParent().requestDisallowInterceptTouchEvent(true);
		
		if (!flingEnabled) {
			CustomLog.d("My Mood", "onFling() fling is disabled");
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			CustomLog.d("My Mood", "onFling()");
			
			if (e1 != null && e2 != null) {
				
				float ptx1 = e1.getX();
				float ptx2 = e2.getX();
				int newItem = activeItem;
				
				// Both more than 100 px of travel and more than 800 px/s are needed, and faster
				// flings jump further. Example: 150 px leftward at 1600 px/s with itemWidth 43
				// gives 150 * 2 / 43 = 6.97, truncated to 6 items forward before clamping.
				if (Math.abs(ptx1 - ptx2) > FLING_DISTANCE_THRESHOLD && Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD) {
					newItem += (int)(ptx1 - ptx2) * (Math.abs(velocityX) / FLING_VELOCITY_THRESHOLD) / itemWidth;
					scrollToItem(newItem);
					getParent().requestDisallowInterceptTouchEvent(false);
					handled = true;
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		
		return handled;
	}
	
	public void scrollToItem(int newItem) {
		// Clamps into 0 to maxItem - 1; with maxItem 0 the first branch yields -1.
		if (newItem >= maxItem)
			newItem = maxItem - 1;
		else if (newItem < 0)
			newItem = 0;
		
		CustomLog.d("My Mood", "scrolling from " + activeItem + " to " + newItem);
				
		// After disableScroll the selection and callbacks still change but the content stays put.
		if (shouldScroll) {
			int scrollTo = newItem * itemWidth;
			CustomLog.d("My Mood", "scrolling to position : " + scrollTo);
			smoothScrollTo(scrollTo, 0);				
		}
		
		// The listener runs before activeItem is updated, so getActiveItem still returns the old
		// index inside the callback.
		if (newItem != activeItem && listener != null) {
			listener.onItemSelected(activeItem, newItem);
		}
		
		activeItem = newItem;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Returning false leaves dragging to HorizontalScrollView's own scrolling.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
	
}
