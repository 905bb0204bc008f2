/*
 * Shows adapter views one page at a time, along a horizontal or vertical axis chosen by the
 * adapter, which is cast to PageAdapter. A drag or fling moves scrollOffset through scrollBy and
 * requests a layout. onLayout then derives itemSize from the view size minus both paddings,
 * recycles and refills children, reports pages to the PageChangeListener and positions children
 * with layoutChildren. On release, onTouchEvent picks a target page and configures the
 * ScrollPhysics, and startFling posts a frame runnable that feeds the physics position back
 * through scrollBy until it settles. Page p rests at scrollOffset = paddingStart - p * itemSize,
 * and setDynamics must be called before a release, since the release paths call dynamics.start
 * directly.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.LinkedList;

public class TandemLTHorizontalListView extends AdapterView<Adapter> {
    /**
     * Receives the touch message codes posted by this view. Down and done-waiting messages are
     * ignored, a long-press message suppresses the fling for the current gesture, and any other
     * code throws.
     */
    private class MessageHandler extends Handler
    {
    	MessageHandler(){
    		super();
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			
			case TOUCH_MODE_DOWN:
			case TOUCH_MODE_DONE_WAITING:
				break;
				
			case LONG_PRESS:
				markFlingSuppressed();
				break;
				
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
    	}
    }
    
    /**
     * Holds the scroll state code that is later passed to onPageScrolled, plus whether a fling
     * animation is running; every accessor is synchronized on the instance.
     */
    public class ScrollState {
    	private int state;
    	private boolean animating;
    	
    	synchronized void setState(int state){
    		this.state = state;
    	}
    	
    	synchronized void setAnimating(boolean animating) {
    		this.animating = animating;
    	}
    	
    	synchronized boolean isSettled() {
    		// Settled means either the state is STATE_SETTLED or no animation is running, so a
    		// fling tagged STATE_SCROLLUP that is still animating reports false.
    		if (this.state == STATE_SETTLED || this.animating == false){
    			return true;
    		}
    		else{
    			return false;
    		}
    	}
    	
    	synchronized int getState() {
    		return this.state;
    	}
    	
    	synchronized boolean isAnimating() {
    		return this.animating;
    	}
    }
    
    /**
     * Result of getNextPageTarget and getPreviousPageTarget. index is the target page, or -1 when
     * there is a single page; mode is 0 for a single page, 1 for a forward step, 2 for a backward
     * step and 3 for a wrap-around.
     */
    public class PageTarget {
        public int index;
        public int mode;
    } 


    /*
     * The interval between frames of a fling.
     */
    static private long frameDelay = 10;
    
	// Handler message codes
	private final static int TOUCH_MODE_DOWN = 1;
	private final static int TOUCH_MODE_DONE_WAITING = 3;
	private final static int LONG_PRESS = 2;

	// Touch states
	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_DOWN = 1;
	private final static int TOUCH_STATE_SCROLLING = 2;

	// Scroll states reported to the page change listener
	private final static int STATE_SCROLLX = 0;
	private final static int STATE_SCROLLUP = 1;
	private final static int STATE_INDEX_DOWN = 2;
	private final static int STATE_INDEX_UP = 3;
	/**
	 * Set when the scroll position is changed programmatically.
	 */
	private final static int STATE_SETTLED = 4;
	private ScrollState scrollState;

	/**
	 * Read once per class; it is added to the down time to schedule TOUCH_MODE_DOWN.
	 */
	private final static int tapTimeout =
			ViewConfiguration.getTapTimeout();
	// Adapter supplying the pages
	private Adapter adapter;
	// Adapter position of the first child view
	private int firstPosition;

	// Position of last view in list
	private int lastPosition;
	// Offset of first view on screen
	private int firstChildOffset;

	/**
	 * Scroll offset at which the current drag or fling is based, derived from
	 * the first child's position.
	 */
	private int anchorOffset;
	// Touch state: rest, down or scrolling
	private int touchState;

	/**
	 * Physics supplied by setDynamics; its position is in the same units as scrollOffset and
	 * drives flings and snaps.
	 */
	private ScrollPhysics dynamics;
	/**
	 * Current position along the scroll axis; it decreases as later pages come into view, for
	 * example page 2 with paddingStart 46 and itemSize 300 rests at -554.
	 */
	private int scrollOffset;

	private VelocityTracker velocityTracker;

	private Handler handler;
	private float lastTouchY;

	private float lastTouchX;
	private int downX;
	private int downY;

	/**
	 * Copy of the gesture's down event; the previous copy is recycled before each replacement.
	 */
	private MotionEvent downEvent;
	private MotionEvent upEvent;
	/**
	 * True from a down until the pointer moves beyond the squared touch slop; while true a release
	 * never flings.
	 */
	private boolean downPending;
	/**
	 * True once an onCreateContextMenu listener has been set.
	 */
	boolean contextMenuListenerSet;
	private ContextMenu.ContextMenuInfo contextMenuInfo;
	private View.OnCreateContextMenuListener contextMenuListener;

	private View emptyView;
	/**
	 * Views removed by recycleOffscreen, handed back to adapter.getView as convertView by
	 * getCachedView.
	 */
	private final LinkedList<View> recycledViews = new LinkedList<View>();
	/**
	 * Scroll offset at which the last adapter item's end edge first came inside the view;
	 * Integer.MIN_VALUE means not yet recorded.
	 */
	private int edgeOffset = Integer.MIN_VALUE;
	private int touchSlopSquared;
	private int doubleTapSlopSquared;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Size of one page along the scroll axis, set in onLayout; while it is zero scrollBy and
	 * jumpToItem do nothing.
	 */
	private int itemSize = 0;
	/**
	 * The page most recently reported to the page change listener.
	 */
	private int lastReportedPage = 0;
	/**
	 * If true the snap orientation is horizontal else vertical.
	 */
	private boolean horizontal = false;
	private final int defaultItemSize = 46;
	private final int defaultPadding = 18;
	private final int defaultMargin = 6;
	private final int defaultOvershoot = 56;
	/**
	 * If true MLT use two or more pointer
	 * else use single pointer only.
	 */
	private boolean multiTouchEnabled;
	/**
	 * Set when a fling must not be started for the current gesture.
	 */
	private boolean flingSuppressed;
	/**
	 * Page under the current scroll offset.
	 */

	private int targetPage = 0;

	private int currentPage = 0;
	private final int defaultSpacing = 6;

	/**
	 * Items per page from PageAdapter.getPageSize, used to convert item positions to page indexes
	 * and back; it is 6 when there is no adapter.
	 */
	private int itemsPerPage = 6;
	/**
	 * Notified when the current page changes or a scroll settles.
	 */
	private PageChangeListener pageChangeListener;
	/**
	 * Notified with the item to select after a fling.
	 */
	private ItemSelectListener itemSelectListener;
	/**
	 * If true flings that wrap or hit a single page use overshootLimit
	 * as overshoot.
	 */
	private boolean bounceEnabled;
	/**
	 * Overshoot passed to the physics for wrap and single-page flings when bounceEnabled is true.
	 */
	private int overshootLimit = 0;
	
	/**
	 * Runs after the long-press timeout. If the touch is still in the down state (the 30-pixel tap
	 * square was not left), it finds the child under the down point and reports a long click on
	 * it.
	 */
	class LongPressChecker implements Runnable {
		public void run() {
			if (touchState == 1) {
				int pos = indexOfChildAt(downX, downY);
				if (pos != INVALID_POSITION) {
					performLongClickAt(pos);
				}
			}
		}
	}
	/**
	 * Any change or invalidation of the data redraws and relays out; existing children are kept
	 * and repositioned by onLayout.
	 */
	private class RowDataSetObserver extends DataSetObserver
	{
		@Override
		public void onChanged() {

			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			invalidate();
			requestLayout();
		}
	}
	

	// Selection to apply at the next layout, or INVALID_POSITION
	private int pendingSelection = INVALID_POSITION;
	/**
	 * Item position most recently selected; smoothScrollToItem measures its wrap-around distances
	 * from it.
	 */
	private int selectedIndex = 0;
	private DataSetObserver dataSetObserver = new RowDataSetObserver();
	/**
	 * Space before and after a page along the scroll axis.
	 */
	private int paddingStart = defaultItemSize;
	private int paddingEnd = defaultPadding;
	
	/**
	 * Reads the paddings, the bounce flag and the overshoot from styled attributes, then starts at
	 * page 0 (scrollOffset equal to paddingStart) in STATE_SCROLLX with no animation. The
	 * TypedArray is recycled only after every read.
	 */
	public TandemLTHorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TandemTopListView);

		 paddingStart = a.getDimensionPixelSize(1, defaultItemSize);
		 paddingEnd = a.getDimensionPixelSize(0, defaultPadding);
		 bounceEnabled = a.getBoolean(2, true);
		 overshootLimit = a.getDimensionPixelSize(3, defaultOvershoot);
		 handler = new MessageHandler();

		 scrollOffset = paddingStart;

		 scrollState = new ScrollState();
		 scrollState.setState(STATE_SCROLLX);
		 scrollState.setAnimating(false);

		initConfiguration(context, false);
		a.recycle();
	}
	
	/**
	 * Without attributes the paddings keep their field defaults, and bouncing is on with the
	 * default overshoot.
	 */
	public TandemLTHorizontalListView(Context context)
	{
		super(context);
		bounceEnabled = true;
		overshootLimit = defaultOvershoot;
		scrollState = new ScrollState();
		handler = new MessageHandler();

		scrollOffset = paddingStart;
		scrollState.setState(STATE_SCROLLX);
		scrollState.setAnimating(false);
		initConfiguration(context, false);
	}


	/**
	 * Returns the child index, not the adapter position, of the first child whose hit rectangle
	 * contains the point, or INVALID_POSITION; hitRect is allocated on first use and then reused.
	 */
	private int indexOfChildAt(int x, int y) {
        if (hitRect == null) {
            hitRect = new Rect();
        }

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return index;
            }
        }
        return INVALID_POSITION;
    }
	
	private Rect hitRect;

	/**
	 * The margin ratio is zero, so items currently have no margin.
	 */
	private int getItemMargin(View view) {
    	int margin = 0;
    	if (horizontal){
    		margin = (int) (view.getMeasuredWidth() * 0.0f / 2.0f);
    	}
    	else{
    		margin = (int) (view.getMeasuredHeight() * 0.0f / 2.0f);
    	}
    	return margin;
    }
	
	/**
	 * Cancels any pending long press, builds the frame runnable on first use and keeps it in
	 * flingRunnable, shared with startFlingSilent, then starts the physics from the current
	 * scrollOffset and posts the first frame.
	 */
	private void startFling(float flingVel) {
		removeCallbacks(longPressRunnable);
		if (flingRunnable == null) {
			flingRunnable = new Runnable() {
				public void run() {
					if (dynamics != null) {
						if (horizontal){
							   // anchorOffset is rebased each frame on the laid-out first child,
							   // so scrollBy(position - anchor) ends with scrollOffset equal to
							   // the physics position. For example, position -300 with anchor 46
							   // gives change -346 and scrollOffset -300.
							   anchorOffset = getItemLeft(getChildAt(0))
					    		- firstChildOffset;
						}
						else
						{
					    	anchorOffset = getItemTop(getChildAt(0))
					    		- firstChildOffset;
						}
						dynamics.advance(AnimationUtils
								.currentAnimationTimeMillis());
						int change = ((int) dynamics.getPosition())
					    	- anchorOffset;
						scrollBy(change);
						// Frames repeat every frameDelay ms until the physics reports being within
						// 0.5 of its bounds; then the animating flag clears and a final layout
						// lets onLayout report onPageScrolled.
						if (!dynamics.isOutOfBounds(0.5f)) {
							scrollState.setAnimating(true);			
						    postDelayed(this, frameDelay);
						} else {
							scrollState.setAnimating(false);
							requestLayout();
						}
					}
				}
			};
		}
	    if (dynamics != null) {
			dynamics.startFling(scrollOffset, AnimationUtils
			    .currentAnimationTimeMillis());
			scrollState.setAnimating(true);
			post(flingRunnable);
	    } else {
		    scrollState.setAnimating(false);
	    	requestLayout();
	    }
		// Ends the gesture, so the next onLayout with no animation running reports onPageScrolled.
		touchState = TOUCH_STATE_REST; 
	}
	
	private Runnable flingRunnable;
	
	/**
	 * The flag also sets multiTouchEnabled. A null context falls back to the unscaled platform
	 * defaults, and only the squared slop is kept so it can be compared with squared distances
	 * without a square root.
	 */
	private void initConfiguration(Context context, boolean onlyDensity) {
	
		multiTouchEnabled = onlyDensity;
		ViewConfiguration config;
		int touchSlop;
		if (context == null) {
		    touchSlop = ViewConfiguration.getTouchSlop();
		    minFlingVelocity = ViewConfiguration
			    .getMinimumFlingVelocity();
		    maxFlingVelocity = ViewConfiguration
			    .getMaximumFlingVelocity();
		} else {
		    config = ViewConfiguration.get(context);
		    touchSlop = config.getScaledTouchSlop();
		    minFlingVelocity = config.getScaledMinimumFlingVelocity();
		    maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		}
		touchSlopSquared = touchSlop * touchSlop;
	}
	
	/**
	 * Stops a running fling and records the down point. It rebases anchorOffset on the current
	 * first child so drags are measured from the present position, and snapshots the page that the
	 * release logic treats as current. It also arms the long-press check.
	 */
	private void onTouchDown(MotionEvent ev) {
		removeCallbacks(flingRunnable);
		downX = (int) ev.getX();
		downY = (int) ev.getY();
		if(horizontal){
	    	anchorOffset = getItemLeft(getChildAt(0))
	    		- firstChildOffset;
		}
		else
		{
		   	anchorOffset = getItemTop(getChildAt(0))
		   		- firstChildOffset;
		}
	    currentPage = getCurrentPage();
	    postLongPressCheck();
	   	touchState = TOUCH_STATE_DOWN;  	
	}

	/**
	 * Adds the view to the layout and measures it to the page size.
	 */

	private void attachView(View view, int where) {

		// A view without layout params gets WRAP_CONTENT in both directions.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int viewIndex = -1;
		// where == 1 inserts at index 0, which fillBackward uses; any other value appends at the
		// end.
		if (where == 1) {
			viewIndex = 0;
		}

		view.setDrawingCacheEnabled(true);
		addViewInLayout(view, viewIndex, lp, true);
		// Each page is measured exactly: itemSize along the scroll axis and the full view size
		// across it.
		if (horizontal){
		    view.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
		    	MeasureSpec.makeMeasureSpec(this.getHeight(),
		    		MeasureSpec.EXACTLY));
		}
		else
		{
		    view.measure(getWidth() | MeasureSpec.EXACTLY,
		    	    itemSize | MeasureSpec.EXACTLY);
		}

	}

    /**
	 * Immediately update emptyState based on emptiness of data
	 */
	private void updateEmptyState(boolean empty) {
    	// When empty and an empty view exists, shows it and hides this list; without an empty view
    	// the list stays visible.
    	if (empty) {
    	    if (emptyView != null) {
    	    	emptyView.setVisibility(View.VISIBLE);
    	    	setVisibility(View.GONE);
    	    } else {
    	    	setVisibility(View.VISIBLE);
    	    }
    	} else {
    	    if (emptyView != null)
    	    	emptyView.setVisibility(View.GONE);
    	    setVisibility(View.VISIBLE);
    	}
	}
	private  int getItemTop(View itemView) {
	    return itemView == null ? 0 : itemView.getTop()
	    	- getItemMargin(itemView);
	}
	
    /**
     * Same frame loop as startFling, but it leaves the long-press callback in place and requests
     * no layout when there is no physics; smoothScrollToItem uses it.
     */
    private void startFlingSilent(float flingVel) {
    	if (flingRunnable == null) {
			flingRunnable = new Runnable() {
				public void run() {
					if (dynamics != null) {
						if (horizontal){
							   anchorOffset = getItemLeft(getChildAt(0))
					    		- firstChildOffset;
						}
						else
						{
					    	anchorOffset = getItemTop(getChildAt(0))
					    		- firstChildOffset;
						}
						dynamics.advance(AnimationUtils
								.currentAnimationTimeMillis());
						int change = ((int) dynamics.getPosition())
					    	- anchorOffset;
						scrollBy(change);
						if (!dynamics.isOutOfBounds(0.5f)) {
							scrollState.setAnimating(true);			
						    postDelayed(this, frameDelay);
						} else {
							scrollState.setAnimating(false);
							requestLayout();
						}
					}
				}
			};
		}
	    if (dynamics != null) {
			dynamics.startFling(scrollOffset, AnimationUtils
			    .currentAnimationTimeMillis());
			scrollState.setAnimating(true);
			post(flingRunnable);
	    } else {
		    scrollState.setAnimating(false);
	    }
		touchState = TOUCH_STATE_REST; 
	}

	private void performItemClickAt(int x, int y) {
		int i = indexOfChildAt(x, y);
	    if (i == INVALID_POSITION) {
			return;
	    }
        // The child index becomes an adapter position by adding firstPosition; for example the
        // second child with firstPosition 4 reports position 5.
        int index = i + firstPosition;
		View view = getChildAt(i);
		performItemClick(view, index, adapter.getItemId(index));
	}
	
	/**
	 * Uses a fixed 30-pixel square around the down point. Leaving it cancels the long press and
	 * switches to scrolling; for example a down at (100,200) and a move to (131,200) is outside.
	 */
	private boolean isOutsideTapSlop(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int adjust = 30;
		boolean r = false;
		if(x < downX - adjust || x > downX + adjust || y < downY - adjust || y > downY + adjust ){
			r = true;
		}
		if(r){
			removeCallbacks(longPressRunnable);
			touchState = TOUCH_STATE_SCROLLING; 
		}	
		// A true result is what makes onInterceptTouchEvent take the gesture from the children.
		return r;
	}

	/**
	 * Bottom edge of the item including its margin.
	 */
    private  int getItemBottom(View itemView) {
        return itemView != null ? itemView.getBottom()
                + getItemMargin(itemView) : 0;
    }
    
	/**
	 * Appends adapter views after the last child until the next edge plus the offset reaches the
	 * view's extent or the adapter runs out. lastPosition advances before each getView, so from an
	 * empty layout (lastPosition -1) the positions 0, 1, ... are added.
	 */
	private  void fillForward(int offset, int available) {

		int max = (horizontal) ? this.getWidth() : this.getHeight();
		int nextOffset = offset;
		while ((nextOffset + available) < max) {
			if (lastPosition < (getAdapter().getCount() - 1)) {
				lastPosition++;
			} else {
				break;
			}
			View view = getAdapter().getView(lastPosition, getCachedView(), this);
			attachView(view, 0);
			if (horizontal){
				nextOffset += getHorizontalExtent(view);
			}
			else{
		    	nextOffset += getVerticalExtent(view);
			}
		}
	}
	
    private  int getItemLeft(View itemView) {
        return itemView == null ? 0 : itemView.getLeft()
                - getItemMargin(itemView);
    }
    /**
     * Moves the scroll offset to anchorOffset plus the given pixels and
     * updates the target page.
     * @param pixels number of pixels to scroll.
     */
	private void scrollBy(int pixels) {
		// Before the first layout or without an adapter, nothing is scrolled.
		if ((getAdapter() == null) || (itemSize == 0)) {
			/* not yet ready */
			return;
		}
		// Drags and frames pass a distance relative to anchorOffset; for example anchor 46 and a
		// finger moved -120 give scrollOffset -74.
		scrollOffset = anchorOffset + pixels;
		/* publish current page regardless of animation */
		if(horizontal){
			// Integer division truncates, so the page changes only after a full itemSize. For
			// example paddingStart 46, itemSize 300 and scrollOffset -400 give -(-446)/300 = 1.
			targetPage = -(scrollOffset - paddingStart)/itemSize;
		}
		else
		{
			targetPage = -(scrollOffset - paddingStart)/itemSize;
		}
		// Clamps to the last page; with an empty adapter the first test holds and targetPage
		// becomes -1.
		if (targetPage >= (getAdapter().getCount() -1)){
			targetPage = getAdapter().getCount() - 1;
		}
		else if (targetPage < 0){
			targetPage = 0;
		}
		updateEdgeOffset();
		requestLayout();
	}

	/**
	 * Prepends adapter views before the first child while there is room before the leading edge.
	 * Each added extent is subtracted from firstChildOffset, so layoutChildren, which starts at
	 * scrollOffset + firstChildOffset, places the new first child before the old one.
	 */
	private  void fillBackward(int offset, int available) {
		int nextOffset = offset;

		while (nextOffset + available > 0) {
			if (firstPosition > 0) {
				firstPosition--;
			} else {
				return;
			}

			View view = getAdapter().getView(firstPosition,getCachedView(), this);
			attachView(view, 1);
			int start;
			if (horizontal){
				start = getHorizontalExtent(view);
			}
			else{
			    start = getVerticalExtent(view);
			}

			nextOffset -= start;
			firstChildOffset -= start;
		}
	}
	
    private  int getItemRight(View itemView) {
        return itemView != null ? itemView.getRight()
                + getItemMargin(itemView) : 0;
    }

	private void performLongClickAt(int pos) {
		View child = getChildAt(pos);
		// pos is a child index; firstPosition converts it to an adapter position.
		int index = firstPosition + pos;
		long id = getAdapter().getItemId(index);
		OnItemLongClickListener ilc = getOnItemLongClickListener();
		if (ilc != null) {
		    ilc.onItemLongClick(this, child, index, id);
		}
	}
	

	/**
	 * Returns the page nearest to the current scroll offset.
	 */
	private int getCurrentPage() {

		// For a non-positive offset the page is rounded with a two-thirds threshold. For example
		// paddingStart 46, itemSize 300 and offset -500 give page (-546)/300 = -1 and overlap -300
		// + 546 = 246, which is at least 200, so the result is page 2. A positive offset returns
		// 0, and a zero itemSize throws ArithmeticException, which is caught and returns 0.
		try {
			if (this.scrollOffset <= 0) {
			    int page = (scrollOffset - paddingStart) / itemSize;
			    int overlap = (page * itemSize) - (scrollOffset - paddingStart);
			    page = -page;
			    if (overlap >= ((itemSize / 3) * 2)) {
			    	page++;
			    }
	
			    if (page < 0) {
			    	return 0;
			    }
			    // Clamps to the last page.
			    if (page >= (getAdapter().getCount() - 1)) {
			    	return getAdapter().getCount() - 1;
			    }
			    return page;
				}
		
				return 0;
			} catch (ArithmeticException e) {
				return 0;
			}
		}

	private  int getVerticalExtent(View view) {
		return view.getMeasuredHeight() + getItemMargin(view) * 2;
	}

	/**
	 * Removes views that have scrolled off either end and caches them
	 * for reuse.
	 */
	private void recycleOffscreen(int offset) {
	    // offset is the shift from where the children are to where they should be. The leading
	    // loop removes children whose trailing edge plus offset is before 0; it is skipped when
	    // the last adapter item is attached. The trailing loop removes children whose leading edge
	    // plus offset is past the view end; it is skipped when firstPosition is 0. Each loop keeps
	    // at least one child.
	    int firstOffscreen;
	    View view;
	    int viewExtent;
	    int childCount = this.getChildCount();
	    /*
	     * If not last view remove and cache offscreen views at start
	     */
	    if ((lastPosition != (getAdapter().getCount() - 1)) && (childCount > 1)) {
		view = getChildAt(0);
		if (view != null) {
		    if (horizontal){
		    	firstOffscreen = getItemRight(view);
		    }
		    else{
			    firstOffscreen = getItemBottom(view);
		    }
		}
		else{
			firstOffscreen = 0;
		}

		while (view != null) {
		    if ((firstOffscreen + offset) < 0) {
				this.removeViewInLayout(view);
				childCount--;
				recycledViews.addLast(view);
				firstPosition++;
				if (horizontal){
					viewExtent = getHorizontalExtent(view);
				}
				else{
					viewExtent = getVerticalExtent(view);
				}
				// firstChildOffset grows by the removed extent, so the remaining children keep
				// their positions at the next layout.
				firstChildOffset = firstChildOffset + viewExtent;
				if (childCount > 1) {
				    view = getChildAt(0);
				    if (view != null) {
						if (horizontal){
						    firstOffscreen = getItemRight(view);
						}
						else{
						    firstOffscreen = getItemBottom(view);
						}
				    }


				} else {
				    view = null;
				}
		    } else {
				break;
		    }
		}
	    }
	    /*
	     * If not first view remove and cache offscreen views at end
	     */
	    if ((firstPosition != 0) && (childCount > 1)) {
			view = getChildAt(childCount - 1);
			int limit = getHeight();
			int vEnd;
			if (horizontal){
				limit = getWidth();
				if (view != null) {
				    vEnd = getItemLeft(view);
				}
				else {
					vEnd = 0;
				}

			}
			else if(view != null){
			    vEnd = getItemTop(view);
			}
			else {
				vEnd = 0;
			}

			while (view != null) {
				if ((vEnd + offset) > limit) {
					this.removeViewInLayout(view);		
					childCount--;
					recycledViews.addLast(view);
					// Removing from the end moves lastPosition back, so fillForward re-adds that
					// position when it scrolls back into view.
					lastPosition--;				
					if (childCount > 1) {
					    view = getChildAt(childCount - 1);
					    if (view != null) {
							if (horizontal){
							    vEnd = getItemLeft(view);
							}
							else{
							    vEnd = getItemTop(view);
							}
					    }
					} else {
					    view = null;
					}
				} else {
					break;
				}
			}
	    }
	}

	private int getHorizontalExtent(View view) {
		return view.getMeasuredWidth() + getItemMargin(view) * 2;
	}

	/**
	 * Records scrollOffset once, the first time the last adapter item is attached and its end edge
	 * falls inside the view; after that the value stays.
	 */
	private void updateEdgeOffset() {
		int viewEdge;
		if (horizontal){
		    if ((edgeOffset == Integer.MIN_VALUE)
			    && (lastPosition == (getAdapter().getCount() - 1))) {
			viewEdge = this.getItemRight(getChildAt(getChildCount()-1));
			if (viewEdge < this.getWidth()) {
			    edgeOffset = scrollOffset;
			}
		    }
		}
		else{
		    /* Set the edge */
		    if ((edgeOffset == Integer.MIN_VALUE)
			    && (lastPosition == (getAdapter().getCount() - 1))) {

			viewEdge = this.getItemBottom(this.getChildAt(this.getChildCount()-1));
			if (viewEdge < this.getHeight()) {
			    edgeOffset = scrollOffset;
			}
		    }
		}
	}

	/**
	 * Fills gaps at both ends after a scroll.
	 */
	private void fillViews(int offset) {

		// Fills forward from the last child's end edge and backward from the first child's start
		// edge, with the same offset for both.
		if (horizontal){
			this.fillForward(getItemRight(this.getChildAt(this.getChildCount()-1)), offset);
			this.fillBackward(getItemLeft(getChildAt(0)), offset);
		}
		else
		{
				this.fillForward(getItemBottom(this.getChildAt(this.getChildCount()-1)), offset);
				this.fillBackward(getItemTop(getChildAt(0)), offset);
		}	
	}
    private View getCachedView() {
	// Reuses the oldest recycled view; null makes the adapter create a new one.
	return recycledViews.size() != 0 ? recycledViews.removeFirst() : null;
    }
	/**
	 * Schedules a long-press check for the item under the down position.
	 */
	private void postLongPressCheck() {
		if (longPressRunnable == null) {
			longPressRunnable = new LongPressChecker();
		}
		// Removing first keeps at most one pending long-press check.
		removeCallbacks(longPressRunnable);
		postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
	}

	private Runnable longPressRunnable;
	
	/**
	 * Lay out the child views relative to our current offset. Each child
	 * is shifted across the scroll axis by the integer part of a sine of
	 * its position.
	 */
	private void layoutChildren() {
		if(horizontal){
			int phase;
			int childTop, childLeft, childWidth, childHeight, childMargin;
			// Children are placed one after another from scrollOffset + firstChildOffset; for
			// example scrollOffset 46 and firstChildOffset 0 put the first child's left edge at
			// 46.
			int x = scrollOffset + firstChildOffset;
			float speed = 1.0f / (this.getWidth() * 0.90f);
			for (int i = 0; i < this.getChildCount(); i++) {
				View child = getChildAt(i);
				// The cast truncates sine values strictly between -1 and 1 to 0, so the shift is
				// nonzero only where the sine is exactly 1 or -1.
				phase = (int)(Math.sin(speed * 2.0f * Math.PI * x));
				childWidth = child.getMeasuredWidth();
			    childHeight = child.getMeasuredHeight();
			    childMargin = this.getItemMargin(child);
			    childLeft = x + childMargin;
				// Centered on the cross axis, plus the phase shift.
				childTop = ((getHeight() - childHeight) / 2) + phase;
				child.layout(childLeft, childTop, childLeft
					    + childWidth, childTop + childHeight);
			    x += childWidth + (childMargin * 2);
			}
		}
		else{
			int phase;
			int childTop, childLeft, childWidth, childHeight, childMargin;
			int y = scrollOffset + firstChildOffset;
			float speed = 1.0f / (this.getHeight() * 0.90f);
			for (int i = 0; i < this.getChildCount(); i++) {
			    View child = getChildAt(i);
				phase = (int)(Math.sin(speed * 2.0f * Math.PI * y));
				childWidth = child.getMeasuredWidth();
			    childHeight = child.getMeasuredHeight();
			    childMargin = this.getItemMargin(child);
				childLeft = ((getWidth() - childWidth) / 2) + phase;
			    childTop = y + childMargin;
				child.layout(childLeft, childTop, childLeft
					    + childWidth, childTop + childHeight);
			    y += childHeight + (childMargin * 2);
			}
		}
	}
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return contextMenuInfo;
	}
	
	/**
	 * Runs after every scroll and data change, so the order matters. itemSize is computed first
	 * (for example 400 - (46 + 18) = 336), then a pending selection, then recycling and filling,
	 * and finally child positions.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);    
		int vSpace;
		int hSpace;
		if (adapter == null) {
		    return;
		}
		if (horizontal){
			hSpace = r - l;
			vSpace = paddingEnd + paddingStart;
			itemSize = hSpace - vSpace;	
		    // A selection from setAdapterAndSelect is applied once, as soon as a positive itemSize
		    // is known.
		    if ((pendingSelection != INVALID_POSITION) && (itemSize > 0)){
		    	scrollOffset = paddingStart - (itemSize * targetPage);
		    	pendingSelection = INVALID_POSITION;
		    }
		}
		else
		{
		   	vSpace = b - t;
		   	hSpace = paddingEnd + paddingStart;
		    itemSize = vSpace - hSpace;
			if ((pendingSelection != INVALID_POSITION) && (itemSize > 0)){
				scrollOffset = paddingStart - (itemSize * targetPage);
				pendingSelection = INVALID_POSITION;
			}
		}
		
		int offset = 0;

		// With no children the fill restarts at adapter position 0, placed at scrollOffset.
		if (getChildCount() == 0) {
			lastPosition = -1;
			firstChildOffset = 0;
			firstPosition = 0;
			this.fillForward(scrollOffset, offset);
		} else {
			
			if (horizontal){
				// The desired first-child position minus the actual one; it is 0 when nothing has
				// moved.
				offset = scrollOffset + firstChildOffset - getItemLeft(getChildAt(0));
			}
			else
			{
				offset = scrollOffset + firstChildOffset - getItemTop(getChildAt(0));
			}
			recycleOffscreen(offset);
			fillViews(offset);

		}
		if(pageChangeListener != null){

			int indexPage = this.getCurrentPage();
			// Reports a page only when it differs from the last reported one.
			if (lastReportedPage != Math.abs(indexPage)) {
			    pageChangeListener.onPageSelected(Math.abs(indexPage)); 
			    lastReportedPage = indexPage;
			}
			
			// onPageScrolled fires only at rest, after the touch has ended and no fling is
			// animating.
			if((touchState == TOUCH_STATE_REST) && (! this.scrollState.isAnimating())){			 	
				pageChangeListener.onPageScrolled(lastReportedPage, scrollState.getState());
			}
		}	
		layoutChildren();
		
		invalidate();
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;

		final int action = event.getAction();
		// The names are swapped: x holds getY and y holds getX, so lastTouchX still receives the X
		// coordinate.
		final float x = event.getY();
		final float y = event.getX();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown(event);
			lastTouchX = y;
			lastTouchY = x;
			if (downEvent != null) {
				downEvent.recycle();
			}			
			downEvent = MotionEvent.obtain(event);
			downPending = true;
			
			flingSuppressed = false;
			// TOUCH_MODE_DOWN is due one tap timeout after the down; the handler ignores it, and
			// it is removed once the slop is exceeded or the touch is released.
			handler.sendEmptyMessageAtTime(TOUCH_MODE_DOWN, downEvent
					.getDownTime()
					+ tapTimeout);
			break;
		}
		
		case MotionEvent.ACTION_MOVE:{
			// Only a move outside the 30-pixel square intercepts; after that onTouchEvent receives
			// the rest of the gesture.
			intercept = isOutsideTapSlop(event);				
			break;
		}
		
		case MotionEvent.ACTION_UP:
		default: {
			break;
		}
		
		}
		return intercept;
		
	}
	
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	
	/**
	 * Drops pending messages and releases the velocity tracker; the next event in onTouchEvent
	 * obtains a new tracker before using it.
	 */
	private void resetTouchState() {
		handler.removeMessages(TOUCH_MODE_DOWN);
		handler.removeMessages(TOUCH_MODE_DONE_WAITING);
		handler.removeMessages(LONG_PRESS);
		velocityTracker.recycle();
		velocityTracker = null;
		if (flingSuppressed) {
			flingSuppressed = false;
		}
	}
	private void markFlingSuppressed() {
		handler.removeMessages(TOUCH_MODE_DONE_WAITING);
		flingSuppressed = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action;
		final float y;
		final float x;
		boolean fling;
		float vX;
		float vY;
		boolean handled = true;
		
		// With no children the touch isn't consumed.
		if(getChildCount() == 0){
			return !handled;
		}

		action = event.getAction();
		y = event.getY();
		x = event.getX();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// Masking strips the pointer index bits so that the pointer down and up actions match
		// their cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown(event);
			lastTouchX = x;
			lastTouchY = y;
			if (downEvent != null) {
				downEvent.recycle();
			}
			
			downEvent = MotionEvent.obtain(event);
			downPending = true;
			
			flingSuppressed = false;
			handler.sendEmptyMessageAtTime(TOUCH_MODE_DOWN, downEvent
					.getDownTime()
					+ tapTimeout);
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			if (!flingSuppressed) {
			    if (!multiTouchEnabled || (event.getPointerCount() <= 1)) {
					// While the touch is still down, the tap square is checked. Once scrolling,
					// the drag distance from the down point goes to scrollBy, so the page follows
					// the finger.
					if (touchState == 1) {
					    isOutsideTapSlop(event);
					}
					// if dragging
					if (touchState == TOUCH_STATE_SCROLLING){
						if(horizontal){
							scrollBy(((int) event.getX() - downX));
						}
						else
						{
							scrollBy(((int) event.getY() - downY));
						}
					}
					final float dX = lastTouchX - x;
					final float dY = lastTouchY - y;

					// Until the squared distance exceeds touchSlopSquared, the pending messages
					// stay and the release cannot fling. For example a touchSlop of 8 gives 64,
					// and a move of (6,6) gives 72, which clears downPending.
					if (downPending) {
						// move enough to be "certain" it wasn't a tap.
	
						final int deltaX = (int) (x - downEvent.getX());
						final int deltaY = (int) (y - downEvent.getY());
						int distance = (deltaX * deltaX) + (deltaY * deltaY);
		
						if (distance > touchSlopSquared) {
						    lastTouchX = x;
						    lastTouchY = y;
						    downPending = false;
						    handler.removeMessages(TOUCH_MODE_DONE_WAITING);
						    handler.removeMessages(TOUCH_MODE_DOWN);
						    handler.removeMessages(LONG_PRESS);
						}
						if (distance > doubleTapSlopSquared) {

						}
						break;
					}
	
					if ((Math.abs(dX) >= 1) || (Math.abs(dY) >= 1)) {
					    lastTouchX = x;
					    lastTouchY = y;
					}
			    }
			}		
			break;
		}
		
		case MotionEvent.ACTION_UP: {
			MotionEvent newUp = MotionEvent.obtain(event);
			
			// A suppressed gesture or a release still within the slop never flings.
			if (flingSuppressed) {
				handler.removeMessages(TOUCH_MODE_DONE_WAITING);
			    flingSuppressed = false;
			    vX = vY = 0;
			    fling = false;
			} else if (downPending) {
			    vX = vY = 0;
			    fling = false;
			} else {
			    VelocityTracker velocity = velocityTracker;
			    int velocityUnits = 500;
			    // Velocity is in pixels per 500 ms and capped at maxFlingVelocity; either axis
			    // above minFlingVelocity can start a fling.
			    velocity.computeCurrentVelocity(velocityUnits, 
		    		    		            	maxFlingVelocity);
			    vX = velocity.getXVelocity();
				vY = velocity.getYVelocity();
				if (horizontal){
					if ((Math.abs(vY) > minFlingVelocity) 
							|| (Math.abs(vX) > minFlingVelocity)){
						// In horizontal mode a fling needs X speed at least equal to Y speed; vX
						// keeps its sign for the direction tests below.
						fling= Math.abs(vX) >= Math.abs(vY);
					}
					else{
				    	vX = vY = 0;
					    fling = false;
					}

				}
				else
				{
				    if((Math.abs(vY) > minFlingVelocity ) 
						|| (Math.abs(vX) > minFlingVelocity)) {
				    	fling = Math.abs(vY) >= Math.abs(vX);
				    	// vY is copied into vX so that the direction tests below read vX on either
				    	// axis.
				    	vX = vY;
				    }
				    else{
				    	vX = vY = 0;
					    fling = false;
				    }
				}
			}
			if (upEvent != null) {
				upEvent.recycle();
		    }
			upEvent = newUp;
			
			velocityTracker.recycle();
			velocityTracker = null;
			handler.removeMessages(TOUCH_MODE_DOWN);
			handler.removeMessages(LONG_PRESS);
			// A release while still down is a tap, so the child under the up point is clicked.
			if (touchState == 1) {
			    performItemClickAt(((int) event.getX()),
				    ((int) event.getY()));
			    vX = vY = 0;
			} else if (touchState == TOUCH_STATE_SCROLLING) {
			    // This is the page snapshot taken at the down, not a fresh computation.
			    int position = currentPage;

				if (fling) {
					int slot;
					float overShoot = 0;
					int newPos;
					float start;
					int selection = 0;
					if (bounceEnabled) {
					    overShoot = overshootLimit;
					}
								
					// slot is the index of the last page.
					slot = getAdapter().getCount() - 1;
					newPos = -itemSize * position + paddingStart;
					// delta compares the offset with the resting offset of the down page. When the
					// drag went one way but the release velocity points the other, the first two
					// branches snap back to the down page.
					int delta = scrollOffset - newPos;
				    if ((delta > 0) && (vX < 0)) {
						/*
						 * flick back to the current page
						 */
						scrollState.setState(STATE_INDEX_DOWN);
						dynamics.start(newPos, newPos + itemSize, true, 0);
				    } else if ((delta < 0) && (vX > 0)) {
						/*
						 * flick back to the current page
						 */
						scrollState.setState(STATE_SCROLLUP);
						dynamics.start(newPos, newPos - itemSize, false, 0);
				    } else if (vX < 0) {
						/*
						 * flick or throw to left
						 */
						if (slot == 0) {
							/*
							 * special case - single page
							 */
							scrollState.setState(STATE_SCROLLX);
							start = paddingStart;
						    dynamics.start(start, start - itemSize,
							    false, -overShoot);
						    // With one page, slot is 0, so this selects item itemsPerPage - 1.
						    selection = itemsPerPage * slot + (itemsPerPage - 1);
						} else if (position < slot) {
							/*
							 * more than 1 page
							 */
							scrollState.setState(STATE_SCROLLUP);
							// Resting offset of the next page; for example position 1, itemSize
							// 300 and paddingStart 46 give -554, and the selection becomes the
							// first item of page 2, 2 * 6 = 12.
							start = -((position + 1) * itemSize)
							    + paddingStart;
						    dynamics.start(start, 
											start + itemSize,
											true, overShoot);
						    selection = (position + 1) * itemsPerPage;
			
						} else {
							/*
							 * last page wraps around to the first
							 */
							scrollState.setState(STATE_INDEX_UP);
						    // Jumps to one page before page 0 so the physics animates into page 0;
						    // selection stays 0, the first item.
						    scrollOffset = paddingStart + itemSize;
						    dynamics.start(paddingStart, 
											paddingStart + itemSize,
											true, -overShoot);				
						}
				    } else if (vX > 0) {
						/*
						 * flick or throw to right
						 */
						if (slot == 0) {
							/*
							 * special case - single page
							 */
						    scrollState.setState(STATE_SCROLLX);
						    start = paddingStart;
						    dynamics.start(start, 
											start
										    	+ itemSize,
										    	true, -overShoot);
						} else if (position != 0) {
							/*
							 * more than 1 page
							 */
							scrollState.setState(STATE_INDEX_DOWN);
							// Resting offset of the previous page; from page 2 with 6 per page the
							// selection becomes the last item of page 1, 1 * 6 + 5 = 11.
							start = -((position - 1) * itemSize)
							    + paddingStart;
						    dynamics.start(start, 
											start
										    	- itemSize,
										    	false, overShoot);
							selection = (position - 1) * itemsPerPage
				    			+ (itemsPerPage - 1);
							
						} else {
							/*
							 * first page wraps around to the last
							 */
							scrollState.setState(STATE_INDEX_UP);
							// Jumps one page past the last page and animates back onto it; the
							// selection is the last item of the last page.
							scrollOffset = -((slot + 1) * itemSize)
							    + paddingStart;
							start = -(itemSize * slot) + paddingStart;
						    dynamics.start(start, 
											start - itemSize,
											false, -overShoot);
							selection = itemsPerPage * slot
								+ (itemsPerPage - 1);	   
						}
				    } else {
				    	scrollState.setState(STATE_SCROLLX);
		    			// Zero velocity gives the physics an unbounded range.
		    			dynamics.start(Float.MAX_VALUE, -Float.MAX_VALUE,
					    		true, 0);
				    }

				// Called on every fling, including a snap back, where the selection is still 0.
				if(itemSelectListener != null){
				    itemSelectListener.onItemSelected(selection);
				}
			    }else{
				// not a fling so go to nearest View if we need to scroll.			
				Logger.debug("LTV","Pos Change");		
			    	// left is the resting offset of targetPage (both branches are equal). next is
			    	// that of the following page, or of targetPage itself on the last page.
			    	int left = (targetPage == 0)
							? (paddingStart	- (itemSize * targetPage))
		    	    		: (paddingStart - (itemSize * targetPage));
				int right =  paddingStart + (itemSize * (targetPage + 1));
				int next = 	(targetPage >= (getAdapter().getCount() - 1))
						? paddingStart	- (itemSize * targetPage)
			    	    : paddingStart - (itemSize * (targetPage + 1));
			    			
				int distanceLeft = Math.abs(left - scrollOffset);
				int distanceNext = Math.abs(next - scrollOffset);	
				// Resting offset of the last page; an offset at or beyond it reverses the
				// direction passed to the physics.
				int edge = paddingStart	- (itemSize * (getAdapter().getCount() - 1));
				// The nearer target wins, and ties go to next. For example targetPage 0, itemSize
				// 300, paddingStart 46 and scrollOffset -150 give distances 196 and 104, so the
				// view snaps to next.
				if (distanceLeft >= distanceNext) {
			    	scrollState.setState(STATE_SCROLLUP);
			    	if(edge >= scrollOffset){
			    		dynamics.start(next, next - itemSize, false, 0);
			    	}
			    	else{
			    		dynamics.start(next, next + itemSize, true, 0);
			    	}
				}
				else {
			    	scrollState.setState(STATE_INDEX_DOWN);
			    	if(left <= scrollOffset){
			    		dynamics.start(left, left + itemSize, true, 0);
			    	}
			    	else{
			    		dynamics.start(left, left - itemSize, false, 0);
			    	}
				}
			    }
			}
			// Every release runs the frame loop; after a tap no new target was configured, so the
			// physics is restarted with its previous one.
			startFling(0);
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			// Releases the tracker and pending messages before settling.
			resetTouchState();
			startFling(0);
			// falls through
		default:
			startFling(0);
			break;

		// With multi-touch on, a second pointer drops the current tracking.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (multiTouchEnabled) {
				resetTouchState();
			}
			startFling(0);
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			// When one of two pointers lifts, the remaining pointer's coordinates become the last
			// touch and velocity tracking restarts from scratch; the lifted index is taken from
			// the action bits.
			if (multiTouchEnabled && (event.getPointerCount() == 2)) {
				final int pointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int newPointerIndex = pointer == 0 ? 1 : 0;
			    lastTouchX = event.getX(newPointerIndex);
			    lastTouchY = event.getY(newPointerIndex);
			    velocityTracker.recycle();
			    velocityTracker = VelocityTracker.obtain();

			}
			startFling(0);
			break;
		}
		}

		return handled;
		
   }

    public boolean isIdle(){
    	// Same as ScrollState.isSettled.
    	return scrollState.isSettled() ? true : false;	
    }

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		scrollState.setAnimating(false);		
		pendingSelection = INVALID_POSITION;
		this.adapter = adapter;	
		targetPage = 0;
		currentPage = 0;
		lastReportedPage = 0;
		scrollOffset = paddingStart;
		if( adapter != null){
			adapter.registerDataSetObserver(dataSetObserver);
			horizontal= ((PageAdapter)this.adapter).isHorizontal();	
			itemsPerPage = ((PageAdapter)this.adapter).getPageSize();
		}
		else{
			horizontal = false;
			itemsPerPage = 6;
		}

		initConfiguration(this.getContext(), false);
		removeAllViewsInLayout();
		requestLayout();
		// Re-evaluates the empty view's visibility for the new adapter.
		setEmptyView(emptyView);
	}

	/**
	 * An existing physics hands its position to the new one so the motion continues. The argument
	 * is dereferenced, so it must not be null.
	 */
	public void setDynamics(ScrollPhysics dynamics) {
		if (this.dynamics != null){
			dynamics.startFling(this.dynamics.getPosition(), AnimationUtils
			    .currentAnimationTimeMillis());
		}
		this.dynamics = dynamics;
		this.dynamics.start(0, 0, true, 0);
	}

	@Override
	public void setEmptyView(View emptyView) {
	// A null adapter is treated as not empty.
	this.emptyView = emptyView;
	if (adapter == null) {
	    updateEmptyState(false);
	} else if (adapter.isEmpty()) {
	    updateEmptyState(true);
	} else {
	    updateEmptyState(false);
	}
	}

	/**
	 * Remembers the listener and marks it as set.
	 */
	@Override
	public void setOnCreateContextMenuListener(
		View.OnCreateContextMenuListener listener) {
		super.setOnCreateContextMenuListener(listener);
		this.contextMenuListener = listener;
		this.contextMenuListenerSet = true;
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void setSelection(int position) {
		// Selection by adapter position isn't offered; item selection goes through jumpToItem,
		// smoothScrollToItem and setAdapterAndSelect.
		throw new UnsupportedOperationException("Not supported");
	}
	
	/**
	 * Sets the adapter and scrolls to the page holding the given item.
	 * @param adapter the page adapter
	 * @param idx item index to select
	 */
	
	public void setAdapterAndSelect(Adapter adapter, int idx) {
		// Converts the item index to a page; for example idx 14 with 6 per page gives page 2.
		// scrollOffset uses the itemSize from the previous layout, and pendingSelection makes
		// onLayout recompute it once the new size is known.
		this.selectedIndex = idx;
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		scrollState.setAnimating(false);	
		this.adapter = adapter;
		if( adapter != null){
			horizontal= ((PageAdapter)this.adapter).isHorizontal();	
			itemsPerPage = ((PageAdapter)this.adapter).getPageSize();
		}
		else{
			horizontal = false;
			itemsPerPage = 6;
		}
		pendingSelection = idx;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		targetPage = idx / itemsPerPage;	
		currentPage = targetPage;
		lastReportedPage = currentPage;
		scrollOffset = paddingStart - (itemSize * targetPage);
		initConfiguration(this.getContext(), false);
		removeAllViewsInLayout();
		requestLayout();
		setEmptyView(emptyView);
	}

	public PageTarget getNextPageTarget() {
		// The page is recomputed from the live scroll offset, not from the down snapshot.
		currentPage = getCurrentPage();
		int page = currentPage;
		int slot = getAdapter().getCount() - 1;
		PageTarget next = new PageTarget();
		// slot <= 0 covers one page and an empty adapter.
		if (slot <= 0) {
			/*
			 * single page
			 */
			next.index = -1;
			next.mode = 0;
		}
		else if (page < slot) {
			/*
			 * more than 1 page
			 */
			page++;
			next.index = page;
			next.mode = 1;
		} else {
			/*
			 * last page wraps around to the first
			 */
			page = 0;
			next.index = page;
			next.mode = 3;
		}	
		return next;	
	}
	
	/**
	 * Scrolls with an animation to the page holding the given item and
	 * selects it.
	 * @param position an absolute position in the paged collection.
	 */
	public void smoothScrollToItem(int position) {
		// Clears tile selection, converts the item to a page and animates there. On the same page
		// only the tile selection changes. An out-of-range position is clamped to the first or
		// last page without updating the tile selection.
		if(getAdapter() != null){
			clearSelection();
		
			int pos = position;
			int viewOffset = firstPosition * itemsPerPage;
			int oldDistance = Math.abs(pos - selectedIndex);
			int selectedItem = ((PageAdapter)getAdapter()).getSelectedPosition();
			int currentDistance =Math.abs(pos - selectedItem);
			currentPage = getCurrentPage();
			int page = currentPage;
			int slot = getAdapter().getCount() - 1;	
			
			pos = (int) (pos / itemsPerPage);
			if (pos > slot) {
				pos = slot;
			} else if (pos < 0) {
				pos = 0;
			}
			else if (pos == page){
				// no page change
				updateSelection(position);
				selectedIndex = position;
				return;
			}
			else{
				updateSelection(position);
			}
			// The wrap cases apply only between the last and first pages and depend on the
			// distance from the previous selectedIndex; otherwise the view steps forward or
			// backward directly to the page.
			if ((pos == 0) && (page == slot) && (oldDistance > position)) {
				/*
				 * special case - wrap from the last page to the first.
				 */
				scrollState.setState(STATE_SETTLED);
			    scrollOffset = paddingStart
				    + itemSize;
			    dynamics.start(paddingStart, paddingStart + itemSize, true, -0.0f);

			} else if ((page == 0) && (pos == (slot)) && 
					(oldDistance > currentDistance)) {

				/*
				 * special case - wrap from the first page to the last.
				 */
				scrollState.setState(STATE_SETTLED);
			    scrollOffset = -((slot + 1) * itemSize) + paddingStart;
			    dynamics.start(-(slot * itemSize) + paddingStart,
		    		   	-(slot * itemSize)
		    		   	+ paddingStart
		    		   	- itemSize, false, -0.0f);
			} else if (pos > page) {
				/*
				 * fwd scroll to next
				 */
				scrollState.setState(STATE_SETTLED);
			    int newPos = -(pos * itemSize) + paddingStart;
			    dynamics.start(newPos, newPos + itemSize, true, 0);
			} else if (pos < page){
			    /*
			     * reverse by step down
			     */
			    scrollState.setState(STATE_SETTLED);
			    int newPos = -(pos * itemSize)
				    + paddingStart;
			    dynamics.start(newPos, newPos - itemSize, false,
				    0);
	
			}	
			// Starts the animation without cancelling the long-press callback.
			startFlingSilent(-2000);
			selectedIndex = position;
		}
	}
	
	/**
	 * Mirrors getNextPageTarget: it steps back one page, and from page 0 it wraps to the last page
	 * with mode 3.
	 */
	public PageTarget getPreviousPageTarget() {
		currentPage = getCurrentPage();
		int page = currentPage;
		int slot = getAdapter().getCount() - 1;
		PageTarget prev = new PageTarget();
		if (slot <= 0) {
			/*
			 * single page
			 */
			prev.index = -1;
			prev.mode = 0;
		}else if (page != 0) {
			/*
			 * more than 1 page
			 */
			page--;
			prev.index = page;
			prev.mode = 2;
		} else {
			/*
			 * first page wraps around to the last
			 */
			prev.index = slot;
			prev.mode = 3;
		}	
		return prev;	
	}
	
	/**
	 * Moves without animation to the page holding the given item and
	 * selects it.
	 */
	public void jumpToItem(int position) {
		// Moves directly to the page's resting offset with no animation. It needs a completed
		// layout (nonzero itemSize); otherwise nothing happens.
		if((getAdapter() != null) && (itemSize != 0)){
			clearSelection();
			currentPage = getCurrentPage();
			int page = currentPage;
			int slot = getAdapter().getCount() - 1;
			// With an empty adapter, slot is clamped to 0 so every position maps to page 0.
			if(slot < 0){
				slot = 0;
			}
			int pos = (int) (position / itemsPerPage);
			if (pos> slot) {
				pos = slot;
			} else if (pos < 0) {
				pos = 0;
			}
			else if(pos == page){
				// no page change
				updateSelection(position);
				selectedIndex = position;
				return;
			}
			else{
				updateSelection(position);
			}
			if(pos == 0){
				scrollState.setState(STATE_SETTLED);
				scrollOffset = paddingStart;
			}
			else if(pos == slot){
				scrollState.setState(STATE_SETTLED);
				scrollOffset = -((getAdapter().getCount() - 1) * itemSize) + paddingStart;
				
			}
			else{
				scrollState.setState(STATE_SETTLED);
				scrollOffset = -(pos * itemSize)
			    	+ paddingStart;
			}
			
			// Same page formula and clamping as scrollBy, so the reported page matches the new
			// offset.
			targetPage = -(scrollOffset - paddingStart) / itemSize;
			if (targetPage >= (getAdapter().getCount() - 1)) {
				targetPage = getAdapter().getCount() - 1;
			}
			else if (targetPage < 0) {
				targetPage = 0;
			}
			updateEdgeOffset();
			requestLayout();
			selectedIndex = position;
		}
	}
	
	/**
	 * Clears previous selection.
	 */
	public void clearSelection(){
		// Expects children that are LinearLayout rows of LinearLayout cells of RelativeLayout
		// tiles; any other view type makes the casts throw ClassCastException.
		LinearLayout rowLayout;
		LinearLayout cellLayout;
		RelativeLayout tileLayout;
		int rowCount = getChildCount();
		for (int i = 0; i < rowCount; i++) {
			/* Each top level view is a linear layout 
			 * representing a row */
			rowLayout = (LinearLayout) this.getChildAt(i);

			for (int j = 0; j < rowLayout.getChildCount(); j++) {
			/* Each cell in the row is a linear layout
			 * representing a cell */
			cellLayout = (LinearLayout) rowLayout.getChildAt(j);

			for (int k = 0; k < cellLayout.getChildCount(); k++) {
				/* Each item in the cell is a item layout*/
				tileLayout = (RelativeLayout) cellLayout.getChildAt(k);
				tileLayout.setSelected(false);
			}
			}
		}
	}
	
	/**
	 * Update view selection.
	 * clear previous selection & set new selection.
	 * @param pos absolute item position to select
	 */
	public void updateSelection(int pos){
		LinearLayout rowLayout;
		LinearLayout cellLayout;
		RelativeLayout tileLayout;
		int cellCount;
		int itemCount;
		// Tiles are numbered from the first attached page; for example firstPosition 1 with 6 per
		// page gives 6 for the first tile. The count stays aligned with item positions only when
		// each page holds rows * columns tiles, equal to itemsPerPage.
		int index = firstPosition * itemsPerPage;
		int rowCount = getChildCount();
		for (int i = 0; i < rowCount; i++) {
			/* Each top level view is a linear layout 
			 * representing a row */
			rowLayout = (LinearLayout) this.getChildAt(i);
			
			/* Items, col first */
	    	if(horizontal){
	    		// Horizontal pages hold one cell per column with the rows inside each cell;
	    		// vertical pages are the reverse.
	    		cellCount = ((PageAdapter)adapter).getColumns();
	       	}
	    	else {
	    		cellCount = ((PageAdapter)adapter).getRows();
	    	}	    	
			for (int j = 0; j < cellCount ; j++) {
				/* Each cell in the row is a linear layout
				 * representing a cell */
				cellLayout = (LinearLayout) rowLayout.getChildAt(j);

				/* Items in the cell based on row count */
		    	if(horizontal){
		    		itemCount = ((PageAdapter)adapter).getRows();
		       	}
		    	else {
		    		itemCount = ((PageAdapter)adapter).getColumns();
		    	}
		    	
				for (int k = 0; k < itemCount; k++) {
					/* Each item in the cell is a item layout*/
					tileLayout = (RelativeLayout) cellLayout.getChildAt(k);
					if(index == pos){
						tileLayout.setSelected(true);
					}
					else{
						tileLayout.setSelected(false);
					}
					index++;
				}
			}
		}
	}

    /**
     * Specifies a callback to any requester when page has changed.
     */
    public static interface PageChangeListener  {
    	/*
    	 * @param page index
    	 */
        boolean onPageSelected(int page);
        /*
    	 * @param index page index
    	 * @param state scroll state
    	 */
        public boolean onPageScrolled(int index, int state);
    }
    
    /**
     * Specifies a callback to any requester when item has changed.
     */
    public static interface ItemSelectListener  {
    	/*
    	 * @param position item index
    	 */
        public boolean onItemSelected(int position);
    }
}
