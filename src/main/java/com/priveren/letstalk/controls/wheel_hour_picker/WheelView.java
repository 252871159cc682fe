/*
 * Draws a vertical list of adapter views with the current item in the centre row and lets the user
 * drag, fling or tap to change it. Drags and animation frames go through doScroll, which adds
 * pixels to scrollingOffset and moves currentItem each time a whole row has passed. A Scroller,
 * stepped by the animator runnable on the main thread, drives flings and snaps; when a movement
 * ends, justify snaps to the nearest row and then ends the scrolling.
 */
package com.priveren.letstalk.controls.wheel_hour_picker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.priveren.letstalk_fr.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker drawing the views of a WheelViewAdapter, centre row being the current item;
 * scrolls by drag and fling, snaps to an item and optionally wraps around (cyclic).
 */
public class WheelView extends View {
	
	/**
	 * Rows the measured height asks for; onDraw still fills whatever height the view gets.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/**
	 * Duration in milliseconds of an animated move; a snap in justify takes half.
	 */
	private static final int SCROLL_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	
	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	
	/**
	 * Pixel shift of the rows from their rest position; positive shows previous items.
	 */
	private int scrollingOffset = 0;
	/**
	 * Pairs the start and finish notifications, so each scroll is reported to scrolling listeners
	 * once at its start and once at its end.
	 */
	private boolean isScrollingPerformed = false;
	private float lastTouchY;
	/**
	 * Scroller position at the last frame; reset to 0 before each fling or scroll, since the
	 * animator applies only the change from one frame to the next.
	 */
	private int lastScrollY;
	
	private View[] itemViews;
	private View[] emptyViews;
	private Drawable backgroundDrawable;
	private Drawable centerDrawable;
	
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}
		
		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};
	
	/**
	 * Applies the Scroller's movement since the last frame, reversed because the scroller moves in
	 * scroll direction while the offset moves the rows, then posts itself again or snaps once the
	 * Scroller is done.
	 */
	private final Runnable animator = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				justify();
			}
		}
	};
	
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int delta = (int) (e2.getY() - lastTouchY);
				// Only the whole pixels used are added, so the fraction dropped by the int cast
				// carries into the next event.
				lastTouchY += delta;
				startScrolling();
				doScroll(delta);
				return true;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The bounds are half the int range so a fling can run far either way; in
				// non-cyclic mode doScroll stops it at the first or last item.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				startAnimation();
				return true;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rounds the tap's distance from the centre row to whole rows: with a 200-pixel
				// view, 40-pixel rows and no offset, a tap at y 150 gives floor(1.25 + 0.5) = 1,
				// the next item.
				int rows = (int) Math.floor((e.getY() - getHeight() / 2f - scrollingOffset) / getItemHeight() + 0.5f);
				int index = currentItem + rows;
				int count = getItemsCount();
				if (isCyclic) {
					index = ((index % count) + count) % count;
				}
				if (rows != 0 && index >= 0 && index < count) {
					setCurrentItem(index, true);
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
		// With long press enabled the detector stops sending scroll events once a finger rests, so
		// a slow drag would stall.
		gestureDetector.setIsLongpressEnabled(false);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WheelView(Context context) {
		this(context, null);
	}
	
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}
	
	public int getCurrentItem() {
		return currentItem;
	}
	
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}
	
	/**
	 * Moves to index, wrapped when cyclic and clamped otherwise; ignored without items.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (animated) {
			int diff = index - currentItem;
			if (isCyclic) {
				// Cyclic wheels go the shorter way round: with 24 items, moving from 22 to 1 turns
				// a diff of -21 into +3.
				if (diff > count / 2) {
					diff -= count;
				} else if (diff < -count / 2) {
					diff += count;
				}
			}
			// Adding the current offset makes the scroll end exactly on the target row: the
			// animator applies -dy in total, leaving an offset of -diff rows that doScroll turns
			// into diff steps.
			int dy = diff * getItemHeight() + scrollingOffset;
			if (dy == 0) {
				return;
			}
			stopAnimation();
			startScrolling();
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
			startAnimation();
		} else {
			stopAnimation();
			scrollingOffset = 0;
			if (index != currentItem) {
				changeCurrentItem(index);
			}
			finishScrolling();
		}
	}
	
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}
	
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
	
	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}
	
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}
	
	private int getItemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}
	
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = adapter.getItem(0, null, null);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			itemHeight = view.getMeasuredHeight();
		}
		// Falls back to 40 dp when there are no items or the first one measures zero high; the
		// fallback is not cached.
		return itemHeight > 0 ? itemHeight : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}
	
	private void invalidateWheel() {
		itemHeight = 0;
		itemViews = null;
		emptyViews = null;
		int count = getItemsCount();
		// Keeps currentItem inside a shrunken item list, telling changing listeners; an empty list
		// leaves it as it was.
		if (count > 0 && currentItem >= count) {
			changeCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}
	
	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}
	
	/**
	 * Shifts the rows by delta pixels, moving the current item once a whole row has passed.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int height = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the offset left keeps its sign and stays
		// under one row: with 40-pixel rows, offset 30 plus delta 25 gives 55, one step back to
		// the previous item and 15 left.
		int steps = scrollingOffset / height;
		int pos = currentItem - steps;
		scrollingOffset -= steps * height;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			int clamped = Math.max(0, Math.min(count - 1, pos));
			// Past either end, or pulled beyond the first or last item, the offset is dropped and
			// a running fling stopped, so no rows show outside the items.
			if (clamped != pos || (clamped == 0 && scrollingOffset > 0) || (clamped == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				scroller.forceFinished(true);
			}
			pos = clamped;
		}
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
	}
	
	/**
	 * Snaps to the nearest item, or ends the scrolling once the rows are at rest.
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int height = getItemHeight();
		int dy = scrollingOffset;
		// Past half a row toward an existing neighbour, it snaps there: with 40-pixel rows an
		// offset of 25 gives dy -15, the animator adds 15 and doScroll moves back one item with
		// offset 0; otherwise the rows return to rest.
		if (scrollingOffset > height / 2 && (isCyclic || currentItem > 0)) {
			dy -= height;
		} else if (scrollingOffset < -height / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
			dy += height;
		}
		lastScrollY = 0;
		// When this snap ends, the animator calls justify again, which finds the offset at 0 and
		// finishes the scrolling.
		scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION / 2);
		startAnimation();
	}
	
	private void startAnimation() {
		handler.removeCallbacks(animator);
		handler.post(animator);
	}
	
	private void stopAnimation() {
		scroller.forceFinished(true);
		handler.removeCallbacks(animator);
	}
	
	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}
	
	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			lastTouchY = event.getY();
			// A touch stops any fling or snap in progress, so the finger takes over from where the
			// rows are.
			stopAnimation();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		// When no fling or tap animation was started, the rows are snapped here; otherwise the
		// animator snaps them when its scroll ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < getItemsCount(); i++) {
			view = adapter.getItem(i, view, null);
			view.measure(unspecified, unspecified);
			width = Math.max(width, view.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(VISIBLE_ITEMS * getItemHeight(), getSuggestedMinimumHeight()), heightMeasureSpec));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getItemHeight();
		int center = getHeight() / 2;
		if (backgroundDrawable == null) {
			backgroundDrawable = getResources().getDrawable(R.drawable.wheel_bg);
			centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		}
		backgroundDrawable.setBounds(0, 0, width, getHeight());
		backgroundDrawable.draw(canvas);
		
		int count = getItemsCount();
		if (count > 0) {
			// One extra row on each side covers the rows partly shown while scrolling.
			int half = (getHeight() / height + 1) / 2 + 1;
			// Each slot keeps its own item and empty view so the adapter can reuse them on the
			// next draw.
			if (itemViews == null || itemViews.length != 2 * half + 1) {
				itemViews = new View[2 * half + 1];
				emptyViews = new View[2 * half + 1];
			}
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (int i = -half; i <= half; i++) {
				int slot = i + half;
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				}
				View view;
				if (index >= 0 && index < count) {
					view = itemViews[slot] = adapter.getItem(index, itemViews[slot], null);
				} else {
					view = emptyViews[slot] = adapter.getEmptyItem(emptyViews[slot], null);
				}
				if (view == null) {
					continue;
				}
				view.measure(widthSpec, heightSpec);
				view.layout(0, 0, width, height);
				canvas.save();
				// Row i's top sits i rows from the centre row's top, shifted by the scroll offset.
				canvas.translate(0, center - height / 2 + i * height + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		
		centerDrawable.setBounds(0, center - height / 2, width, center + height / 2);
		centerDrawable.draw(canvas);
	}
}
