/*
 * Shows the values of a SoundSettingFragment.RangeAdapter as a vertical list on a translucent
 * SurfaceView, keeping the selected item centred and treating the top and bottom thirds of the
 * view as step buttons. Everything hangs on scrollOffset, the y of item 0's top: page p is centred
 * when scrollOffset equals centerOffset - p * itemHeight, so higher pages have smaller offsets. A
 * touch either drags the offset directly, presses a button that calls scrollToNext or
 * scrollToPrevious, or hands a range and velocity to the FlingDynamics, whose position a posted
 * runnable copies into scrollOffset every frameDelay milliseconds until it settles; alignToPage
 * then snaps to an exact page. A long press starts a TouchHandler message loop that repeats the
 * button action, and each repaint through drawItems also reports page changes to the
 * PageChangeListener.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

/**
 * Implements SurfaceHolder.Callback so that surfaceChanged can recompute the layout and repaint;
 * surfaceCreated and surfaceDestroyed do nothing.
 */
public class CenterTopListView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Delay in milliseconds between animation frames; the frame runnable reposts itself with this
     * delay, up to about 100 times a second, until the dynamics settle.
     */
    private static long frameDelay = 10;

    /**
     * Holds the scroll direction code and the animating flag behind synchronized accessors. The
     * codes set in this class are 1 while moving toward higher pages, 2 toward lower pages, 0 for
     * flings at a list end, and 4 for programmatic jumps and animations, for which drawItems
     * reports no state change.
     */
    public class ScrollState {
        private int state;
        private boolean animating;

        synchronized int getState() {
            return state;
        }

        synchronized void setState(int state) {
            this.state = state;
        }

        synchronized void setAnimating(boolean animate) {
            this.animating = animate;
        }

        synchronized boolean isAnimating() {
            return animating;
        }

    }

    /**
     * Y offset at which an item's top must sit for that item to be vertically centred; recomputed
     * from the height in onSizeChanged and updateLayout.
     */
    protected int centerOffset;
    private int savedOffset;
    /**
     * When true, flings toward a list end pass overscrollDistance as the last setRange argument;
     * otherwise they pass 0.
     */
    protected boolean loopEnabled;
    protected int overscrollDistance;
    /**
     * Both timeouts are added to the down time to schedule message 2, which starts the
     * press-and-hold repeat.
     */
    protected static final int tapTimeout = ViewConfiguration.getTapTimeout();
    protected static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Top and bottom thirds of the view, rebuilt on every size change; a press inside them acts as
     * the next and previous button respectively.
     */
    RectF topArea;
    RectF bottomArea;

    /**
     * When set, moves with more than one pointer are ignored and a second pointer down cancels the
     * touch; every initViewConfig call in this class passes false.
     */
    protected boolean singlePointerMode;
    protected boolean longPressEnabled;

    protected int downX;
    protected int downY;
    /**
     * Squared slop, compared with the squared distance from the down point so no square root is
     * needed; exceeding it clears tapPending and cancels the pending press messages.
     */
    protected int touchSlopSquared;
    protected int moveThresholdSquared;
    protected int maxFlingVelocity;
    protected int minFlingVelocity;
    protected float lastTouchX;
    protected float lastTouchY;

    /**
     * touchMode values: 0 idle, PRESSING from a down, MOVING once the finger leaves the
     * touchRadius box around the down point.
     */
    private static final int PRESSING = 1;

    private static final int MOVING = 2;

    protected int touchMode = 0;

    /**
     * True from a down until the finger moves past the touch slop; ACTION_UP then treats the
     * gesture as a tap and skips the velocity check.
     */
    protected boolean tapPending;
    /**
     * Copy of the last down event, kept because handleTouchDown replays its coordinates on every
     * repeat while the press is held; the previous copy is recycled before being replaced.
     */
    protected MotionEvent downEvent;
    protected MotionEvent upEvent;
    /**
     * True while a press-and-hold repeat runs; ACTION_UP then skips fling detection, and drawItems
     * reports page state during the repeat.
     */
    protected boolean settling;
    private Runnable animationRunnable;
    private Runnable longPressRunnable;
    protected Handler messageHandler;
    /**
     * Integer.MIN_VALUE marks that no edge offset has been recorded yet; updateEdgeState writes it
     * at most once.
     */
    private int edgeOffset = Integer.MIN_VALUE;

    protected VelocityTracker velocityTracker;
    private int lastPosition;
    /**
     * Page held by currentPage before its latest update in scrollBy or goToPage.
     */
    int previousPosition;
    protected SoundSettingFragment.RangeAdapter adapter;
    /**
     * Page last reported through onPageSettled, so drawItems reports each change only once.
     */
    private int currentIndex = 0;
    private PageChangeListener pageChangeListener;
    protected int itemHeight = 0;
    protected boolean horizontal = false;
    private final int defaultItemHeight = 46;
    private final int defaultTextSize = 18;
    private final int defaultPadding = 6;
    private final int defaultBarSize = 56;
    /**
     * Page under the centre line by truncating division of the displacement, clamped to the
     * adapter range; unlike computeCurrentPage it does not round.
     */
    protected int currentPage = 0;
    /**
     * -1 means no page has been computed since the adapter or position was set.
     */
    protected int snappedPage = -1;
    /**
     * Page last requested through setPage without animation; goToPage returns early only when this
     * also equals the current page.
     */
    protected int requestedPage = -1;
    private final int defaultStep = 1;
    /**
     * Divisor for the position passed to setAdapterAtPage; setAdapter sets it to the item count
     * and setAdapterAtPage back to 1.
     */
    private int stepSize = defaultStep;
    protected FlingDynamics dynamics;
    /**
     * Y of the top of item 0 in view coordinates: item i's top is scrollOffset + i * itemHeight,
     * and page p is centred when scrollOffset == centerOffset - p * itemHeight.
     */
    protected int scrollOffset;
    /**
     * Value scrollBy adds its delta to: the offset at press start during a drag, so deltas are
     * measured from the down point, and the current offset on each animation frame.
     */
    protected int scrollBase;
    protected ScrollState scrollState;
    boolean snapEnabled = true;
    /**
     * Half side of the square around the down point inside which a touch still counts as a press;
     * replaced by 10 dp in initViewConfig.
     */
    int touchRadius = 10;

    /**
     * Item height in pixels, copied into itemHeight on every size change.
     */
    int preferredItemHeight = 20;

    int labelPadding = 10;

    /**
     * Height of the top and bottom button strips, also used as the clip margin when clipToBar is
     * set.
     */
    int topBarHeight = 40;
    int buttonWidth = 48;

    StateListDrawable topButtonDrawable;
    StateListDrawable bottomButtonDrawable;

    Drawable topHintDrawable;
    Drawable bottomHintDrawable;
    Drawable itemBackground;
    /**
     * Chooses the clip in drawItems: the band between the button strips when true, otherwise the
     * whole surface inset by clipInset after clearing it.
     */
    boolean clipToBar = true;
    int clipInset = 0;
    int lastSettledPage = -1;
    int textSize;
    int textColor;
    /**
     * Pressed flags that drawButtons turns into drawable states; set on a down inside the matching
     * area and cleared when the finger leaves it or lifts.
     */
    boolean topPressed = false;
    boolean bottomPressed = false;

    boolean deferredNotify = true;
    boolean notifyImmediately = true;
    boolean suppressFling = false;
    boolean suppressScroll = false;

    /**
     * Item labels and per-item backgrounds are drawn only when this is true; it starts false.
     */
    private boolean numberVisible = false;

    /**
     * Recomputes the centre line and item geometry for a new surface size, keeping currentPage
     * centred. Example: height 300 and preferredItemHeight 40 give centerOffset 150 - 20 = 130,
     * and page 2 gives scrollOffset 130 - 80 = 50.
     */
    private void updateLayout(int width, int height) {

        centerOffset = (int)(((float)height / 2) - ((float)preferredItemHeight / 2));
        savedOffset = horizontal ? centerOffset : centerOffset;
        itemHeight = preferredItemHeight;
        scrollOffset = horizontal ? centerOffset - (itemHeight * currentPage) : centerOffset - (itemHeight * currentPage);

        savedOffset = horizontal ? centerOffset : centerOffset;

        // With height 300 the top area spans y 0 to 100 and the bottom area y 200 to 300.
        topArea = new RectF(0, 0, width, height / 3);
        bottomArea = new RectF(0, height - (height / 3), width, height);
    }

    /**
     * Reads the styled attributes; readAttributes also creates the message handler and scroll
     * state and registers the surface callback.
     */
    public CenterTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Applies only the touch configuration; the handler, scroll state and drawables are set by
     * readAttributes, which this constructor does not call.
     */
    public CenterTopListView(Context context) {
        super(context);
        initViewConfig(context, false);
    }

    /**
     * Loads slop and fling limits, scaled for the display when a context is given and the static
     * ViewConfiguration defaults when it is null, then derives touchSlopSquared and touchRadius.
     */
    private void initViewConfig(Context context, boolean singlePointer) {

        // SurfaceView skips drawing by default; this turns it back on.
        setWillNotDraw(false);
        singlePointerMode = singlePointer;
        longPressEnabled = true;

        int slop;
        if (context == null) {
            slop = ViewConfiguration.getTouchSlop();
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration config = ViewConfiguration.get(context);
            slop = config.getScaledTouchSlop();
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        touchSlopSquared = slop * slop;
        // Ten density-independent pixels, rounded by adding 0.5 before the cast: density 1.5 gives
        // 15.5, cast to 15; density 2 gives 20.5, cast to 20.
        touchRadius = (int)(10.0f * metrics.density + 0.5);

    }

    /**
     * Starts an animation from the current offset with the given velocity inside the range the
     * caller has just set on the dynamics, creating the frame runnable on first use. Without
     * dynamics it snaps at once through alignToPage. Either way it ends the touch by setting
     * touchMode to 0.
     */
    private void startFling(float velocity) {

        if (animationRunnable == null) {

            // Each frame sets scrollBase to the current offset, so scrollBy(position - scrollBase)
            // makes scrollOffset equal the integer dynamics position. It reposts itself every
            // frameDelay ms until isSettled(0.9f, 0.5f) holds, then paints a last frame and calls
            // alignToPage, which may start one more animation if the offset is not on a page.
            animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dynamics == null) {
                        return;
                    }
                    if (!horizontal) {
                        scrollBase = scrollOffset;
                    }
                    dynamics.update(AnimationUtils.currentAnimationTimeMillis());
                    scrollBy((int)dynamics.getPosition() - scrollBase);
                    if (!dynamics.isSettled(0.9f, 0.5f)) {
                        scrollState.setAnimating(true);
                        postDelayed(this, frameDelay);
                    } else {
                        scrollState.setAnimating(false);
                        drawFrame(getHolder());
                        // alignToPage returns false when it had to start a further snap animation;
                        // that case is logged.
                        if (!alignToPage()) {
                            Logger.warn("LT_TP", "checkCenter false");
                        }
                    }

                }
            };

        }

        if (dynamics != null) {
            // Only the start offset, time and velocity are passed here; the range comes from the
            // caller's earlier setRange.
            dynamics.startFling(scrollOffset, AnimationUtils.currentAnimationTimeMillis(), velocity);
            scrollState.setAnimating(true);
            post(animationRunnable);
        } else {
            scrollState.setAnimating(false);
            if (!alignToPage()) {
                Logger.warn("LT_TP", "checkCenter false");

            }
        }

        touchMode = 0;

    }

    /**
     * Animates to index, clamped to the adapter range. A jump between the two ends first moves
     * scrollOffset to one item beyond the destination, so only a single item scrolls instead of
     * the whole list. Every path sets state 4, which keeps drawItems from reporting state changes,
     * and then flings at -2000. setRange is called without a null check, so the dynamics must be
     * set.
     */
    private void animateToPage(int index) {
        if (adapter == null) {
            return;
        }
        // distance is measured from currentPage and distanceToEnd from the item count, one past
        // the last page; both decide whether to wrap.
        int distance = Math.abs(index - currentPage);
        int distanceToEnd = Math.abs(index - adapter.getCount());
        snappedPage = computeCurrentPage();
        int page = snappedPage;
        int lastPage = adapter.getCount() - 1;
        int target;
        if (index > lastPage) {
            target = lastPage;
        } else if (index < 0) {
            target = 0;
        } else {
            // Already on the requested page: nothing to animate, but the listener still receives
            // the current index and state.
            if (index == page) {
                if (pageChangeListener != null) {
                    lastSettledPage = currentIndex;
                    pageChangeListener.onPageStateChanged(currentIndex, scrollState.getState());
                    if (!notifyImmediately) {
                        deferredNotify = true;
                        return;
                    }
                }
                return;
            }
            target = index;
        }

        // wrap from the last page to the first one
        if (target == 0 && page == lastPage && distance > index) {
            scrollState.setState(4);
            // Example: centerOffset 130 and itemHeight 40 put the offset at 170, one item above
            // page 0's position, with the range 130 to 170.
            scrollOffset = centerOffset + itemHeight;
            float start = centerOffset;
            dynamics.setRange(start, itemHeight + start, true, -0.0f);
        // wrap from the first page to the last one
        } else if (page == 0 && target == lastPage && distance > distanceToEnd) {
            scrollState.setState(4);
            // Example: centerOffset 130, itemHeight 40 and five items put the offset at -70, one
            // item past page 4 at -30, with the range -70 to -30.
            scrollOffset = -((lastPage + 1) * itemHeight) + centerOffset;
            float end = -(itemHeight * lastPage) + centerOffset;
            dynamics.setRange(end - itemHeight, end, false, -0.0f);
        } else if (target > page) {
            scrollState.setState(4);
            float start = -(target * itemHeight) + centerOffset;
            dynamics.setRange(start, itemHeight + start, true, 0.0f);
        } else if (target < page) {
            scrollState.setState(4);
            float end = -(target * itemHeight) + centerOffset;
            dynamics.setRange(end - itemHeight, end, false, 0.0f);
        }
        startFling(-2000.0f);
    }

    /**
     * Rounds the offset to a page but moves up to the next page only once two thirds of an item
     * have passed. Example: itemHeight 40 gives the threshold 2 * (40 / 3) = 26; scrollOffset 110
     * less than centerOffset is page 2 with remainder 30, so page 3, while 100 less leaves
     * remainder 20 and stays page 2. Offsets above the centre give 0, results are clamped to the
     * last item, and a zero itemHeight returns 0 through the caught ArithmeticException.
     */
    private int computeCurrentPage() {

        if (adapter == null) {
            return 0;
        }
        int position = 0;
        try {
            if (scrollOffset > centerOffset) {
                return 0;
            }
            position = -(scrollOffset - centerOffset) / itemHeight;
            // res is the remainder of the displacement within one item, between 0 and itemHeight -
            // 1 since the offset is at or below centerOffset here.
            int res = (itemHeight * -position) - (scrollOffset - centerOffset);

            int half = (itemHeight) / 3;

            if (res >= half * 2) {
                position += 1;
            }

            if (position < 0) {
                position = 0;
            } else if (position >= adapter.getCount() - 1) {
                position = adapter.getCount() - 1;
            }

            return position;
        } catch (ArithmeticException ae) {
            return 0;
        }

    }

    /**
     * Returns true if the offset already sits exactly on a page. Otherwise it sets a range to a
     * page, starts a 1000 px/s fling toward it and returns false: state 1 continues to the next
     * page, state 2 goes back to the page whose whole item was last passed, and any other state
     * goes to the page computeCurrentPage picks, setting state 1 or 2 from the direction.
     */
    private boolean alignToPage() {

        boolean isAlign = false;
        final int position = -(computeCurrentPage() * itemHeight);

        final int targetOffset = centerOffset + position;
        final int scroll = this.scrollOffset;

        // pos counts whole items passed and res is the signed remainder, negative when the list is
        // scrolled above the centre line and 0 exactly on a page.
        int pos = Math.abs((scrollOffset - centerOffset) / itemHeight);
        int res = (scrollOffset - centerOffset) % itemHeight;

        int start = 0;

        if (res == 0) {
            isAlign = true;
        } else {
            // Example: centerOffset 100, itemHeight 40, offset 30 gives pos 1 and res -30. State 1
            // targets page 2 at offset 20 and flings at -1000; state 2 targets page 1 at 60 and
            // flings at 1000; any other state rounds to page 2, sets state 1 and flings at -1000.
            if (scrollState.getState() == 1) {

                pos++;
                // Beyond the last item the destination is clamped to the last page's offset.
                if (pos >= getAdapter().getCount()) {
                    start = -((getAdapter().getCount() - 1) * itemHeight) + centerOffset;
                } else {
                    start = -(pos * itemHeight) + centerOffset;
                }
                scrollState.setState(1);
                if (start < scrollOffset) {

                    dynamics.setRange(start, scrollOffset, true, 0.0f);
                    startFling(-1000.0f);

                } else if (start > scrollOffset) {

                    dynamics.setRange(scrollOffset, start, false, 0.0f);
                    startFling(1000.0f);

                } else {
                    isAlign = true;
                }

            } else if (scrollState.getState() == 2) {
                // res is non-zero on this path, so pos ends unchanged before the clamp at 0.
                if (res != 0) {
                    pos += 1;
                }
                pos--;
                if (pos < 0) {
                    pos = 0;
                }
                start = -(pos * itemHeight) + centerOffset;
                scrollState.setState(2);
                if (start < scrollOffset) {

                    dynamics.setRange(start, scrollOffset, true, 0.0f);
                    startFling(-1000.0f);

                } else if (start > scrollOffset) {

                    dynamics.setRange(scrollOffset, start, false, 0.0f);
                    startFling(1000.0f);

                } else {
                    isAlign = true;
                }

            } else {

                // Any other code, including 0 and 4, snaps to the rounded page and records the
                // direction it moves in.
                if (targetOffset < scroll) {
                    scrollState.setState(1);
                    dynamics.setRange(targetOffset, scroll, true, 0.0f);
                    startFling(-1000);

                } else if (targetOffset > scroll) {
                    scrollState.setState(2);
                    dynamics.setRange(scroll, targetOffset, false, 0.0f);
                    startFling(1000);
                } else {
                    isAlign = true;
                }
            }
        }

        return isAlign;
    }

    /**
     * Switches a held press into repeat mode: settling makes ACTION_UP skip the fling and lets
     * drawItems report state, and message 4 runs handleTouchDown at once, which then reschedules
     * itself.
     */
    private void startPressHold() {
        messageHandler.removeMessages(3);
        settling = true;
        messageHandler.sendMessage(messageHandler.obtainMessage(4));
    }

    /**
     * Remembers the scroll offset at which the list reaches its bottom edge.
     */
    protected void updateEdgeState() {
        if (!horizontal) {
            int displacement = scrollOffset - centerOffset;
            int numItems = displacement / -itemHeight;
            // numItems is the number of whole items scrolled past the centre and itemY that item's
            // top, which is centerOffset plus the remainder of the displacement.
            int itemY = scrollOffset - (numItems * -itemHeight);
            int above = 0;
            int below = 0;

            // Walks item slots down to the bottom strip; below becomes 1 only when the slot
            // crossing the strip lies past the adapter's last index.
            for (int y = itemY; y < getHeight() - topBarHeight;) {
                int top = itemY + (above * itemHeight);
                int bottom = top + itemHeight;

                if (bottom > getHeight() - topBarHeight && numItems + above >= adapter.getCount()) {
                    below++;
                    break;
                }

                y += bottom - top;
                above++;
            }

            // Recorded once, and only while lastPosition is the last index and no slot ran past
            // the items.
            if (edgeOffset == Integer.MIN_VALUE && lastPosition == adapter.getCount() - 1 && below == 0) {
                edgeOffset = scrollOffset;
            }

        }

    }

    /**
     * Without attributes every size and drawable comes from fixed resource ids; with attributes
     * the styled values are read by index, falling back to those resources for the bar height,
     * button width, item height and item background. Both paths then build the shared state and
     * register this view as the surface callback.
     */
    void readAttributes(Context context, AttributeSet attrs) {

        if (attrs == null) {

            // The centre line starts at 0 until the first size change recomputes it.
            this.centerOffset = 0;
            savedOffset = this.centerOffset;

            this.loopEnabled = false;
            this.overscrollDistance = 0;
            this.topBarHeight = context.getResources().getDimensionPixelSize(2131099831);
            this.buttonWidth = context.getResources().getDimensionPixelSize(2131099832);
            // The casts require these resources to be state-list drawables.
            this.topButtonDrawable = (StateListDrawable)context.getResources().getDrawable(2131165427);
            this.bottomButtonDrawable = (StateListDrawable)context.getResources().getDrawable(2131165421);

            this.preferredItemHeight = context.getResources().getDimensionPixelSize(2131099834);
            clipToBar = false;

            this.itemBackground = context.getResources().getDrawable(2131165233);

        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppRemotoPicker);

            this.centerOffset = a.getDimensionPixelSize(5, 0);
            this.savedOffset = a.getDimensionPixelSize(4, 0);
            this.loopEnabled = a.getBoolean(9, false);
            this.overscrollDistance = a.getDimensionPixelSize(10, 0);
            this.topBarHeight = a.getDimensionPixelSize(1,
                    (int)getResources().getDimension(2131099831));
            this.buttonWidth = a.getDimensionPixelSize(3,
                    (int)getResources().getDimension(2131099832));

            this.topButtonDrawable = (StateListDrawable)a.getDrawable(2);
            this.bottomButtonDrawable = (StateListDrawable)a.getDrawable(0);

            this.preferredItemHeight = a.getDimensionPixelSize(8,
                    (int)getResources().getDimension(2131099834));
            clipToBar = a.getBoolean(7, false);

            this.itemBackground = a.getDrawable(6);

            if (itemBackground == null) {
                this.itemBackground = getResources().getDrawable(2131165233);

            }
            // recycle hands the TypedArray back, so no value may be read from it after this.
            a.recycle();

        }

        // TouchHandler uses the looper of the thread constructing the view, so its messages run on
        // that thread.
        messageHandler = new TouchHandler();
        // Starts on page 0, with item 0's top on the centre line.
        this.scrollOffset = this.centerOffset;
        this.scrollState = new ScrollState();
        // State 4 at start, so drawItems reports no state before the first scroll.
        this.scrollState.setState(4);
        this.scrollState.setAnimating(false);
        this.clipInset = getResources().getDimensionPixelSize(2131099920);
        this.topHintDrawable = getResources().getDrawable(2131165249);
        this.bottomHintDrawable = getResources().getDrawable(2131165248);
        this.labelPadding = getResources().getDimensionPixelSize(2131099833);

        this.textSize = getResources().getDimensionPixelSize(2131099726);
        this.textColor = getResources().getColor(2131034116);
        initViewConfig(context, false);
        if (isInEditMode()) {

        }
        // The surface sits above the window and is translucent, so pixels cleared in drawItems
        // show the window content behind it.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.setZOrderOnTop(true);
        this.getHolder().addCallback(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Items first, then the button strips over them.
     */
    void drawContent(Canvas canvas) {
        drawItems(canvas);
        drawButtons(canvas);
    }

    /**
     * Repeats the button action for a held press from the stored down coordinates: the top third
     * steps to the next page with velocity -1000, the bottom third to the previous one with 1000,
     * and the velocity falls back to 0 when no step is possible. It then animates as
     * settleWithVelocity does and schedules message 4 again after a delay from an integer
     * resource, so repeats continue until a touch path removes message 4.
     */
    private void handleTouchDown(MotionEvent down) {

        // x holds the vertical coordinate and y the horizontal, so contains(y, x) receives them in
        // (x, y) order.
        float x = down.getY();
        float y = down.getX();
        float velocity = 0;
        if (topArea.contains(y, x)) {
            topPressed = true;
            velocity = -1000;
            if (!scrollToNext()) {
                velocity = 0.0f;
            }
        }
        if (bottomArea.contains(y, x)) {
            bottomPressed = true;
            velocity = 1000f;
            if (!scrollToPrevious()) {
                velocity = 0.0f;
            }
        }
        removeCallbacks(longPressRunnable);
        if (animationRunnable == null) {

            animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dynamics == null) {
                        return;
                    }
                    if (!horizontal) {
                        scrollBase = scrollOffset;
                    }
                    dynamics.update(AnimationUtils.currentAnimationTimeMillis());
                    scrollBy((int)dynamics.getPosition() - scrollBase);
                    if (!dynamics.isSettled(0.9f, 0.5f)) {
                        scrollState.setAnimating(true);
                        postDelayed(this, frameDelay);
                    } else {
                        scrollState.setAnimating(false);
                        drawFrame(getHolder());
                        if (!alignToPage()) {
                            Logger.warn("LT_TP", "checkCenter false");
                        }
                    }

                }
            };

        }

        if (dynamics != null) {
            dynamics.startFling(scrollOffset, AnimationUtils.currentAnimationTimeMillis(), velocity);
            scrollState.setAnimating(true);
            post(animationRunnable);
        } else {
            scrollState.setAnimating(false);
            drawFrame(getHolder());
            if (!alignToPage()) {
                Logger.warn("LT_TP", "checkCenter false");

            }
        }

        snappedPage = computeCurrentPage();
        // repeat the button action while it stays pressed
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4), getContext().getResources().getInteger(2131296266));
    }

    /**
     * Starts the dynamics from the current offset with a velocity in pixels per second, inside the
     * range the caller has set, and ends the touch; without dynamics it paints and snaps straight
     * to a page.
     */
    protected void settleWithVelocity(float velocity) {

        removeCallbacks(longPressRunnable);
        if (animationRunnable == null) {

            animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dynamics == null) {
                        return;
                    }
                    if (!horizontal) {
                        scrollBase = scrollOffset;
                    }
                    dynamics.update(AnimationUtils.currentAnimationTimeMillis());
                    scrollBy((int)dynamics.getPosition() - scrollBase);
                    if (!dynamics.isSettled(0.9f, 0.5f)) {
                        scrollState.setAnimating(true);
                        postDelayed(this, frameDelay);
                    } else {
                        scrollState.setAnimating(false);
                        drawFrame(getHolder());
                        if (!alignToPage()) {
                            Logger.warn("LT_TP", "checkCenter false");
                        }
                    }

                }
            };

        }

        if (dynamics != null) {
            dynamics.startFling(scrollOffset, AnimationUtils.currentAnimationTimeMillis(), velocity);
            scrollState.setAnimating(true);
            post(animationRunnable);
        } else {
            scrollState.setAnimating(false);
            drawFrame(getHolder());
            if (!alignToPage()) {
                Logger.warn("LT_TP", "checkCenter false");

            }
        }

        touchMode = 0;

    }

    /**
     * lockCanvas returns null while no surface exists, so calls before the surface is created
     * paint nothing.
     */
    protected void drawFrame(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            this.drawContent(canvas);
            holder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Sets the offset to scrollBase + delta, so delta is a distance from scrollBase, not an
     * increment. currentPage truncates toward zero: centerOffset 130, itemHeight 40 and offset 85
     * give -(-45 / 40) = 1. Values below 0 or past the last item are clamped before repainting.
     */
    protected void scrollBy(int delta) {

        if (adapter == null) {
            return;
        }

        scrollOffset = scrollBase + delta;
        if (horizontal) {
            previousPosition = currentPage;
            currentPage = -(((scrollOffset - centerOffset)) / itemHeight);
        } else {
            previousPosition = currentPage;
            currentPage = -((scrollOffset - centerOffset) / itemHeight);
        }
        if (currentPage >= adapter.getCount() - 1) {
            previousPosition = currentPage;
            currentPage = adapter.getCount() - 1;
        } else if (currentPage < 0) {
            previousPosition = currentPage;
            currentPage = 0;
        }
        updateEdgeState();

        drawFrame(getHolder());

    }

    /**
     * Tests a square of side 2 * touchRadius around the down point; leaving it switches touchMode
     * to MOVING and returns true, staying inside leaves the mode unchanged.
     */
    protected boolean checkTouchMoved(MotionEvent event) {
        int newX = (int)event.getX();
        int newY = (int)event.getY();

        if (newX < downX - touchRadius || newX > downX + touchRadius || newY < downY - touchRadius
                || newY > downY + touchRadius) {
            removeCallbacks(longPressRunnable);
            touchMode = 2;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Stops any running animation and fixes scrollBase at the current offset, so ACTION_MOVE
     * measures drag distances from this point.
     */
    protected void onPressStart(MotionEvent motionEvent) {
        removeCallbacks(animationRunnable);
        downX = (int)motionEvent.getX();
        downY = (int)motionEvent.getY();

        if (!horizontal) {

            int displacement = scrollOffset - centerOffset;
            int numItems = displacement / -itemHeight;
            int itemY = scrollOffset - (numItems * -itemHeight);
            scrollBase = scrollOffset;
        }

        snappedPage = computeCurrentPage();
        touchMode = 1;

    }

    /**
     * Points the dynamics range at the page before the rounded current page and returns true; it
     * starts no animation, callers do that with a positive velocity. On page 0 it still sets the
     * range just below page 0's offset but returns false, and with no adapter or a single item it
     * returns false without touching the dynamics. Example: centerOffset 130, itemHeight 40, page
     * 2 moves to page 1 at offset 90 with range 50 to 90.
     */
    public boolean scrollToPrevious() {
        snappedPage = computeCurrentPage();
        int page = snappedPage;

        if (adapter == null) {
            return false;
        }
        boolean state = false;

        if (adapter.getCount() - 1 > 0) {

            if (page != 0) {

                if (!notifyImmediately) {
                    deferredNotify = false;
                }

                this.scrollState.setState(2);
                page--;
                int i = -(page * itemHeight);
                int start = i + centerOffset;

                this.dynamics.setRange(start - itemHeight, start, false, 0.0f);

                state = true;
            } else {
                this.scrollState.setState(2);
                int i = -(page * itemHeight);
                int start = i + centerOffset;

                dynamics.setRange(start - itemHeight, start, false, 0.0f);

            }
        }

        return state;

    }

    /**
     * Mirror of scrollToPrevious toward higher pages, passing true where it passes false and
     * taking the destination as the lower bound instead of the upper. Example: centerOffset 130,
     * itemHeight 40, page 1 moves to page 2 with range 50 to 90; callers fling with a negative
     * velocity because higher pages have smaller offsets. On the last page the range stays at that
     * page and it returns false.
     */
    public boolean scrollToNext() {

        snappedPage = computeCurrentPage();
        int page = snappedPage;

        if (adapter == null) {
            return false;
        }
        boolean state = false;

        int max = adapter.getCount() - 1;
        if (max <= 0) {

        } else {
            if (page < max) {

                if (!notifyImmediately) {
                    deferredNotify = false;
                }

                this.scrollState.setState(1);
                page++;
                int i = -(page * itemHeight);
                int start = i + centerOffset;

                this.dynamics.setRange(start, start + itemHeight, true, 0.0f);

                state = true;
            } else {
                this.scrollState.setState(1);
                int i = -(page * itemHeight);
                int start = i + centerOffset;

                dynamics.setRange(start, start + itemHeight, true, 0.0f);

            }

        }

        return state;

    }

    /**
     * Draws each button drawable centred horizontally, buttonWidth wide and topBarHeight tall, at
     * the top and bottom edges, in the state chosen by the matching pressed flag. Example: width
     * 300 and buttonWidth 48 give side margins of 126, so a button spans x 126 to 174.
     */
    void drawButtons(Canvas canvas) {
        int labelPadding = this.labelPadding;

        if (topButtonDrawable != null) {

            if (topPressed) {
                topButtonDrawable.setState(new int[] {
                    android.R.attr.state_pressed
                });
                Drawable button = topButtonDrawable.getCurrent();
                int offset = (getWidth() - buttonWidth) / 2;
                button.setBounds(offset, 0, getWidth() - offset, topBarHeight);
                button.draw(canvas);

            } else {
                topButtonDrawable.setState(new int[] {
                    -android.R.attr.state_pressed
                });
                Drawable button = topButtonDrawable.getCurrent();
                int offset = (getWidth() - buttonWidth) / 2;
                button.setBounds(offset, 0, getWidth() - offset, topBarHeight);
                button.draw(canvas);

            }

        }

        if (bottomButtonDrawable != null) {
            bottomButtonDrawable.setBounds(0, getHeight() - (getHeight() / 3), getWidth(), getHeight() );

            if (bottomPressed) {
                bottomButtonDrawable.setState(new int[] {
                    android.R.attr.state_pressed
                });

                Drawable button = bottomButtonDrawable.getCurrent();
                int offset = (getWidth() - buttonWidth) / 2;
                button.setBounds(offset, getHeight() - topBarHeight, getWidth() - offset, getHeight());
                button.draw(canvas);

            } else {
                bottomButtonDrawable.setState(new int[] {
                    -android.R.attr.state_pressed
                });
                Drawable button = bottomButtonDrawable.getCurrent();
                int offset = (getWidth() - buttonWidth) / 2;
                button.setBounds(offset, getHeight() - topBarHeight, getWidth() - offset, getHeight());
                button.draw(canvas);

            }

        }
    }

    /**
     * Paints the visible items from the current offset, then reports page changes, so listeners
     * hear about scrolls as frames are drawn. Labels are centred in their item: the baseline is
     * the centre minus half of ascent plus descent, so ascent -14 and descent 4 put it 5 pixels
     * below the centre.
     */
    void drawItems(Canvas canvas) {
        canvas.save();
        // With clipToBar the item background fills the band between the strips; otherwise the
        // whole surface is cleared to transparent and items are clipped clipInset from the top and
        // bottom.
        if (clipToBar) {
            Rect rect = new Rect(0, topBarHeight, getWidth(), getHeight() - topBarHeight);
            canvas.clipRect(rect, Region.Op.INTERSECT);

            itemBackground.setBounds(rect);
        } else {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.clipRect(new Rect(0, clipInset, getWidth(), getHeight() - clipInset), Region.Op.INTERSECT);
        }

        // draw background
        getBackground().draw(canvas);

        itemBackground.draw(canvas);

        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setDither(true);

        Paint.FontMetrics fm = paint.getFontMetrics();

        if (adapter != null) {

            int i = 0;
            int itemY;
            int index = 0;

            // Items above the top edge are skipped by index. Example: itemHeight 40 and offset -90
            // give index 90 / 40 = 2 and i = 90 - 80 = 10, so item 2 starts at top -10.
            if (scrollOffset < 0) {
                index = scrollOffset / -itemHeight;
                i = Math.abs(scrollOffset) - (index * itemHeight);
                itemY = 0;

            } else {
                itemY = scrollOffset;
                i = 0;

            }

            // Stops at the bottom edge or after the last item.
            while (itemY <= getHeight() && adapter.getCount() > index) {

                final String item = adapter.formatValue(index);
                int top = itemY;

                if (i != 0) {
                    top -= i;
                    i = 0;
                }

                int bottom = top + itemHeight;

                final RectF bounds = new RectF(0, top, getWidth(), bottom);

                itemY = bottom;

                float y = bounds.centerY();
                float len = paint.measureText(item);
                float x = bounds.centerX() - (len / 2);
                y = y - (fm.ascent + fm.descent) / 2;

                if (numberVisible) {
                    itemBackground.setBounds(new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
                    itemBackground.draw(canvas);
                    canvas.drawText(item, x, y, paint);
                }

                index++;

            }

            // Two reports: onPageSettled whenever the rounded page differs from currentIndex, even
            // mid-scroll, and onPageStateChanged only when the touch is idle with no animation, or
            // during a held press, and never in state 4.
            if (pageChangeListener != null) {
                int page = computeCurrentPage();

                if (currentIndex != Math.abs(page)) {
                    pageChangeListener.onPageSettled(Math.abs(page));
                    currentIndex = page;
                }

                if (touchMode == 0 && !scrollState.isAnimating()) {

                    // Any of the three trackers differing from currentPage triggers a report;
                    // snappedPage is then aligned, while lastSettledPage and requestedPage change
                    // only when the state is not 4.
                    if (snappedPage != currentPage || lastSettledPage != currentPage || requestedPage != currentPage) {
                        snappedPage = currentPage;
                        if (scrollState.state != 4) {
                            lastSettledPage = currentIndex;
                            requestedPage = currentIndex;
                            pageChangeListener.onPageStateChanged(currentIndex, scrollState.getState());
                        }
                    }
                    if (!notifyImmediately) {
                        deferredNotify = true;
                    }
                } else if (settling) {

                    if (snappedPage != currentPage || lastSettledPage != currentPage) {
                        snappedPage = currentPage;

                        if (scrollState.state != 4) {
                            lastSettledPage = currentIndex;
                            pageChangeListener.onPageStateChanged(lastSettledPage, scrollState.getState());
                        }
                    }

                    if (!notifyImmediately) {
                        deferredNotify = true;
                    }
                }
            }
        }
        canvas.restore();
    }

    /**
     * Message codes: 2 starts the press-and-hold repeat and 4 performs one repeat; 1 and 3 are
     * accepted but do nothing, and any other code throws.
     */
    private class TouchHandler extends Handler {
        TouchHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                case 3:
                    break;

                // long press: start repeating the button action
                case 2: {
                    startPressHold();
                }
                    break;

                // repeat the button action
                case 4: {
                    handleTouchDown(downEvent);
                }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);

            }

        }

    }

    /**
     * Same geometry as updateLayout, applied when the view is laid out, so the current page is
     * centred even before the surface exists.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.centerOffset = (int)(((float)h / 2) - ((float)preferredItemHeight / 2));
        savedOffset = horizontal ? centerOffset : centerOffset;

        itemHeight = preferredItemHeight;
        // Rebuilding the offset from currentPage places a page that was chosen while itemHeight
        // was still 0.
        scrollOffset = horizontal ? centerOffset - (itemHeight * currentPage) : centerOffset - (itemHeight * currentPage);

        savedOffset = horizontal ? centerOffset : centerOffset;

        topArea = new RectF(0, 0, w, h / 3);
        bottomArea = new RectF(0, h - (h / 3), w, h);
    }

    /**
     * Drives the whole gesture: a down records the press and schedules the long-press message,
     * moves either stay a press or drag the list, and the up chooses the range and velocity for
     * the final settle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x holds the vertical coordinate and y the horizontal; lastTouchX therefore stores the
        // horizontal one.
        float x = event.getY();
        float y = event.getX();
        int action = event.getAction();
        boolean fling;
        // A tracker is obtained for each gesture and released on up or through cancelTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float velocity = 0;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                onPressStart(event);

                if (topArea.contains(y, x)) {
                    topPressed = true;
                } else {
                    topPressed = false;
                }

                if (bottomArea.contains(y, x)) {
                    bottomPressed = true;
                } else {
                    bottomPressed = false;
                }

                // Repaints so the pressed button shows at once.
                drawFrame(getHolder());

                lastTouchX = y;
                lastTouchY = x;

                if (downEvent != null) {
                    downEvent.recycle();
                }

                downEvent = MotionEvent.obtain(event);

                tapPending = true;
                settling = false;

                if (longPressEnabled) {
                    messageHandler.removeMessages(2);
                    messageHandler.removeMessages(4);
                    // getDownTime and sendEmptyMessageAtTime share the uptime clock, so message 2
                    // arrives tapTimeout + longPressTimeout after the finger went down unless a
                    // move or up removes it first.
                    messageHandler.sendEmptyMessageAtTime(2, downEvent.getDownTime() + tapTimeout + longPressTimeout);

                }
            }
                break;
            case MotionEvent.ACTION_MOVE: {

                if (singlePointerMode && event.getPointerCount() > 1) {
                    break;
                }
                if (!topArea.contains(y, x)) {
                    topPressed = false;
                }

                if (!bottomArea.contains(y, x)) {
                    bottomPressed = false;
                }

                // A press turns into a drag only after leaving the touchRadius box; from then on
                // the same event already scrolls.
                if (touchMode == PRESSING) {
                    checkTouchMoved(event);
                }
                if (touchMode == MOVING) {
                    // scrollY is the total distance from the down point applied to scrollBase, not
                    // an increment since the last move.
                    int scrollY = 0;
                    if (horizontal) {
                        scrollY = (int)event.getX() - downX;
                    } else {
                        scrollY = (int)event.getY() - downY;
                    }

                    if (scrollY < 0) {

                        // Dragging up: once the new offset comes within half an item of the last
                        // page's offset, it is set exactly to that offset. Example: centerOffset
                        // 130, itemHeight 40, five items: the last page sits at -30, so from base
                        // 130 a drag of -150 (offset -20) becomes -160, offset -30.
                        if (-(adapter.getCount() - 1) * itemHeight + centerOffset > scrollBase - itemHeight / 2 + scrollY) {
                            scrollY = (-(adapter.getCount() - 1) * itemHeight + centerOffset) - scrollBase - itemHeight / 2;
                            int i = -(adapter.getCount() - 1) * itemHeight + centerOffset;

                            if (scrollBase + scrollY <= i) {
                                scrollY = i - scrollBase;
                            }

                        }

                        if (scrollY != 0) {
                            scrollBy(scrollY);
                        }
                    } else {

                        // Dragging down: the mirror rule sets the offset exactly to centerOffset,
                        // page 0, once it comes within half an item of it.
                        if (centerOffset < scrollBase + scrollY + itemHeight / 2) {
                            scrollY = (centerOffset - scrollBase) + itemHeight / 2;

                            int i = centerOffset;

                            if (scrollBase + scrollY >= i) {
                                scrollY = centerOffset - scrollBase;
                            }
                        }
                        if (scrollY != 0) {
                            scrollBy(scrollY);
                        }

                    }

                    // A real drag ends any press-and-hold repeat.
                    this.settling = false;
                    this.messageHandler.removeMessages(4);
                }

                float dx = lastTouchX - y;
                float dy = lastTouchY - x;

                if (tapPending) {
                    int xDiff = (int)(y - downEvent.getX());
                    int yDiff = (int)(x - downEvent.getY());

                    int distance = (xDiff * xDiff) + (yDiff * yDiff);

                    // Leaving the slop cancels the pending press messages, including the
                    // long-press start, and tracking restarts from here.
                    if (distance > touchSlopSquared) {
                        lastTouchX = y;
                        lastTouchY = x;
                        tapPending = false;
                        messageHandler.removeMessages(3);
                        messageHandler.removeMessages(1);
                        messageHandler.removeMessages(2);
                        messageHandler.removeMessages(4);
                    }
                    if (distance > this.moveThresholdSquared) {

                    }
                } else {
                    boolean touchMoved = Math.abs(dx) >= 1 || Math.abs(dy) >= 1;

                    if (touchMoved) {
                        lastTouchX = y;
                        lastTouchY = x;

                    }

                }
            }
                break;
            case MotionEvent.ACTION_UP: {
                MotionEvent up = MotionEvent.obtain(event);

                // A held press or a plain tap never flings; otherwise the tracker gives velocities
                // in pixels per second, capped at maxFlingVelocity.
                if (settling) {
                    messageHandler.removeMessages(3);
                    settling = false;
                    fling = false;
                } else if (tapPending) {
                    fling = false;

                } else {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    final float vx = velocityTracker.getXVelocity();
                    final float vy = velocityTracker.getYVelocity();

                    if (horizontal) {
                        if (!(Math.abs(vy) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)) {
                            velocity = 0;
                            fling = false;
                        } else {
                            velocity = vx;
                            if (Math.abs(vx) >= Math.abs(vy)) {
                                fling = true;

                            } else {
                                fling = false;
                            }
                        }
                    } else {
                        // A vertical fling needs either component above the minimum and a mostly
                        // vertical direction; velocity keeps vy even when fling is false and later
                        // drives the settle.
                        if (!(Math.abs(vy) > minFlingVelocity || Math.abs(vx) > minFlingVelocity)) {
                            velocity = 0;
                            fling = false;
                        } else {
                            if (Math.abs(vy) >= Math.abs(vx)) {
                                fling = true;
                                velocity = vy;
                            } else {
                                fling = false;
                                velocity = vy;
                            }
                        }
                    }

                }

                // This up copy replaces the previous one, which is recycled.
                if (upEvent != null) {
                    upEvent.recycle();
                }

                upEvent = up;

                velocityTracker.recycle();
                velocityTracker = null;

                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                messageHandler.removeMessages(4);

                boolean isActed = false;
                float buttonVelocity = 0.0f;

                // Without a drag, releasing inside a still-pressed area performs the button step:
                // top goes to the next page with velocity -1000, bottom to the previous one with
                // 1000, and 0 if no step was possible. Releasing outside an area clears its flag
                // and repaints.
                if (touchMode != MOVING) {
                    if (topArea.contains(y, x)) {

                        if (topPressed) {
                            topPressed = false;

                            if (!scrollToNext()) {
                                buttonVelocity = 0.0f;
                                isActed = true;
                            }
                            else
                            {
                                isActed = true;
                                buttonVelocity = -1000;
                            }
                        }

                    }
                    else
                    {
                        topPressed = false;
                        drawFrame(getHolder());
                    }

                    if (bottomArea.contains(y, x)) {
                        if (bottomPressed) {
                            bottomPressed = false;
                            buttonVelocity = 1000.0f;
                            if (!scrollToPrevious()) {
                                buttonVelocity = 0.0f;
                                isActed = true;

                            }
                            else
                            {
                                isActed = true;

                            }

                        }

                    }
                    else
                    {
                        bottomPressed = false;

                        drawFrame(getHolder());
                    }
                } else {
                    topPressed = false;
                    bottomPressed = false;
                    drawFrame(getHolder());
                }

                // For a press, goToPage first puts the offset exactly on currentPage; if no button
                // acted the gesture ends there without a settle.
                if (touchMode == PRESSING) {
                    goToPage(currentPage, true);

                    if (!isActed) {
                        break;
                    }
                    velocity = buttonVelocity;

                } else if (touchMode == MOVING) {
                    // Fling after a drag: page is the rounded page from press start and snapOffset
                    // its offset. A fling against the drag direction returns to that page, a
                    // negative velocity ranges to the last page, a positive one to page 0, and a
                    // single-item list or a list already at that end gets a fixed velocity of 1000
                    // in the fling's direction with a short or zero-width range.
                    int page = this.snappedPage;

                    if (fling) {

                        // Overscroll past the ends is passed on only when loopEnabled is set.
                        float overscroll = loopEnabled ? overscrollDistance : 0.0f;

                        int lastPage = adapter.getCount() - 1;

                        final int snapOffset = centerOffset - page * itemHeight;
                        final int distance = scrollOffset - snapOffset;

                        if (distance > 0 && velocity < 0) {
                            scrollState.setState(2);
                            dynamics.setRange(snapOffset, snapOffset + itemHeight, true, 0.0f);
                        } else if (distance < 0 && velocity > 0) {
                            scrollState.setState(1);
                            dynamics.setRange(snapOffset - itemHeight, snapOffset, false, 0.0f);
                        } else if (velocity < 0) {
                            if (lastPage == 0) {
                                scrollState.setState(0);
                                velocity = -1000;
                                float past = centerOffset;
                                // Two thirds of an item: itemHeight 40 gives a range from
                                // centerOffset - 26.67 to centerOffset.
                                float start = past - itemHeight / 3.0f * 2.0f;
                                dynamics.setRange(start, past, true, 0.0f);
                            } else if (page < lastPage) {
                                scrollState.setState(1);
                                int start = centerOffset - page * (itemHeight);
                                int end = centerOffset - lastPage * (itemHeight);
                                dynamics.setRange(end, start, true, overscroll);
                            } else {
                                scrollState.setState(0);
                                velocity = -1000;
                                float past = centerOffset - lastPage * (itemHeight);
                                dynamics.setRange(past, past, true, 0.0f);
                            }
                        } else if (velocity > 0) {
                            if (lastPage == 0) {
                                scrollState.setState(0);
                                velocity = 1000;
                                float past = centerOffset;
                                float start = itemHeight / 3.0f * 2.0f + past;
                                dynamics.setRange(past, start, false, 0.0f);

                            } else if (page != 0) {
                                scrollState.setState(2);
                                int start = centerOffset - page * (itemHeight);
                                int end = centerOffset - 0 * (itemHeight);
                                dynamics.setRange(start, end, false, overscroll);
                            } else {
                                scrollState.setState(0);
                                velocity = 1000;
                                float past = centerOffset;
                                dynamics.setRange(past, past, false, 0.0f);
                            }
                        } else {
                            scrollState.setState(0);
                            dynamics.setRange(Float.MAX_VALUE, -Float.MAX_VALUE, true, 0.0f);
                        }

                    } else {

                        // Release without a fling: prevDest is currentPage's offset and
                        // currentDest the next page's, or currentPage's on the last page; the
                        // nearer one wins, ties going to the next page. Example: centerOffset 130,
                        // itemHeight 40, offset 85: currentPage 1, prevDest 90, currentDest 50,
                        // distances 5 and 35, so state 2 and range 50 to 90.
                        int prevDest = 0;

                        if (currentPage == 0) {
                            prevDest = centerOffset - currentPage * (itemHeight);
                        } else {
                            prevDest = centerOffset - currentPage * (itemHeight);
                        }

                        int nextDest = centerOffset + (currentPage+1) * itemHeight;

                        int currentDest = 0;

                        if (currentPage >= adapter.getCount() - 1) {
                            currentDest = centerOffset - currentPage * (itemHeight);
                        } else {
                            currentDest = centerOffset - (currentPage + 1) * (itemHeight);
                        }

                        int orignDest = centerOffset - (adapter.getCount() - 1) * (itemHeight);

                        int distanceToTop = Math.abs(prevDest - scrollOffset);
                        int distanceToBottom = Math.abs(currentDest - scrollOffset);

                        if (distanceToTop >= distanceToBottom) {
                            scrollState.setState(1);
                            // When the offset is at or past the last page's offset the range lies
                            // below currentDest, otherwise above it.
                            if (orignDest >= scrollOffset) {
                                dynamics.setRange(currentDest - itemHeight, currentDest, false, 0.0f);
                            } else {
                                dynamics.setRange(currentDest, currentDest + itemHeight, true, 0.0f);
                            }

                        } else {
                            scrollState.setState(2);

                            // The range around prevDest is placed on the side where the offset
                            // lies.
                            if (prevDest <= scrollOffset) {
                                dynamics.setRange(prevDest, prevDest + itemHeight, true, 0.0f);

                            } else {
                                dynamics.setRange(prevDest - itemHeight, prevDest, false, 0.0f);
                            }
                        }

                    }

                } else {
                    // When touchMode is already 0, the button velocity, 0 unless a button acted,
                    // drives the settle.
                    velocity = buttonVelocity;
                }
                settleWithVelocity(velocity);

            }
                break;
            // Cancel clears the pending messages and the tracker, then settles with zero velocity;
            // having no break, it also runs the default case's settle.
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                settleWithVelocity(velocity);
            default:
                settleWithVelocity(velocity);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                if (singlePointerMode) {
                    cancelTouch();
                }
                settleWithVelocity(velocity);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (singlePointerMode && event.getPointerCount() == 2) {
                    // Keep tracking the non-up pointer
                    int upPointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // The pointer index in the action names the lifted pointer; the other of the
                    // two is kept.
                    int origPointer = upPointer == 0 ? 1 : 0;
                    lastTouchX = event.getX(origPointer);
                    lastTouchY = event.getY(origPointer);

                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                }
                settleWithVelocity(velocity);
                break;

        }

        // The event is consumed so the view receives the rest of the gesture.
        return true;
    }

    /**
     * Removes press messages 1 to 3, releases the velocity tracker and leaves press-and-hold mode;
     * onTouchEvent has obtained the tracker before any call here.
     */
    protected void cancelTouch() {
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);

        velocityTracker.recycle();
        velocityTracker = null;

        if (settling) {
            settling = false;

        }

    }

    /**
     * Each surface size change recomputes the layout and repaints, so the first frame appears once
     * the surface exists.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateLayout(width, height);
        drawFrame(getHolder());
    }

    /**
     * Nothing to set up; painting waits for surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Jumps without animation. Before layout (itemHeight 0) it only records the page, which
     * onSizeChanged later turns into an offset. Otherwise it clamps the page, returns after a
     * repaint if the page is both current and requested, discards the frame runnable and places
     * the offset exactly; immediate ends the touch and clears the animating flag, otherwise state
     * 4 keeps drawItems from reporting a state change.
     */
    protected void goToPage(int page, boolean immediate) {

        if (adapter == null) {
            return;
        }

        if (itemHeight == 0) {
            snappedPage = -1;
            currentPage = page;
        } else {
            snappedPage = computeCurrentPage();
            lastSettledPage = snappedPage;
            int current = snappedPage;
            int lastPage = adapter.getCount() - 1;
            if (lastPage < 0) {
                lastPage = 0;
            }
            if (page > lastPage) {
                page = lastPage;
            } else if (page < 0) {
                page = 0;
            } else if (page == current && page == requestedPage) {
                drawFrame(getHolder());
                return;
            }

            if (animationRunnable != null) {
                removeCallbacks(animationRunnable);
                // Cancels a running animation; the next fling builds a new runnable.
                animationRunnable = null;
            }

            if (page == 0) {
                scrollOffset = centerOffset;
            } else if (page == lastPage) {
                scrollOffset = -((adapter.getCount() - 1) * itemHeight) + centerOffset;
            } else {
                scrollOffset = -(itemHeight * page) + centerOffset;
            }

            if (immediate) {
                touchMode = 0;
                scrollState.setAnimating(false);
            } else {
                scrollState.setState(4);
            }

            previousPosition = currentPage;
            // Same truncating rule and clamp as scrollBy.
            currentPage = -(scrollOffset - centerOffset) / itemHeight;
            if (currentPage >= adapter.getCount() - 1) {
                previousPosition = currentPage;
                currentPage = adapter.getCount() - 1;
            } else if (currentPage < 0) {
                previousPosition = currentPage;
                currentPage = 0;
            }
            updateEdgeState();
            drawFrame(getHolder());
        }
    }

    /**
     * @param adapter the adapter to set
     */
    public void setAdapterAtPage(SoundSettingFragment.RangeAdapter adapter, final int position) {

        // Installs the adapter with position as the starting page. With itemHeight still 0 the
        // offset equals centerOffset, and onSizeChanged later positions it from currentPage.
        this.scrollState.setAnimating(false);

        this.adapter = adapter;

        if (this.adapter != null) {
            this.horizontal = false;
            this.stepSize = this.defaultStep;
        } else {
            this.horizontal = false;
            this.stepSize = this.defaultStep;
        }

        // stepSize was just set to 1, so currentPage equals position, used as given.
        this.currentPage = position / stepSize;

        this.previousPosition = this.currentPage;

        snappedPage = -1;
        this.currentIndex = currentPage;

        scrollOffset = centerOffset - (itemHeight * currentPage);

        this.initViewConfig(getContext(), false);

        drawFrame(getHolder());

    }

    /**
     * @param adapter the adapter to set
     */
    public void setAdapter(SoundSettingFragment.RangeAdapter adapter) {

        // Installs the adapter at page 0 and sets stepSize to its item count; the offset is left
        // as it is until the next layout or page change.
        this.scrollState.setAnimating(false);

        this.adapter = adapter;

        this.currentPage = 0;

        this.previousPosition = this.currentPage;

        snappedPage = -1;
        this.currentIndex = currentPage;

        if (this.adapter != null) {
            this.horizontal = false;
            this.stepSize = this.adapter.getCount();
        } else {
            this.horizontal = false;
            this.stepSize = this.defaultStep;
        }

        this.initViewConfig(getContext(), false);

        drawFrame(getHolder());

    }

    /**
     * @return the adapter
     */
    public SoundSettingFragment.RangeAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param dynamics the dynamics to set
     */
    public void setDynamics(FlingDynamics dynamics) {
        // Starts the incoming dynamics at the outgoing one's position with velocity 1000, then
        // gives it a range of 0 to 0. Paging and snapping call the dynamics without a null check,
        // so one must be set first.
        if (this.dynamics != null) {
            dynamics.startFling(this.dynamics.getPosition(), AnimationUtils.currentAnimationTimeMillis(), 1000);
        }
        this.dynamics = dynamics;
        this.dynamics.setRange(0, 0, true, 0.0f);
    }

    /**
     * @param isLongpressEnabled the isLongpressEnabled to set
     */
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        this.longPressEnabled = isLongpressEnabled;
    }

    /**
     * Animated moves go through animateToPage; immediate ones record requestedPage first so
     * goToPage can return early when the page is already shown.
     */
    public void setPage(int index, boolean animate) {
        if (animate) {
            animateToPage(index);
        } else {
            requestedPage = index;
            goToPage(index, false);
        }
    }

    /**
     * @param isVisible whether the item labels are drawn
     */
    public void setNumberVisibility(boolean isVisible) {
        // Takes effect on the next frame; nothing repaints here.
        this.numberVisible = isVisible;
    }

    /**
     * drawItems calls onPageSettled when the rounded centred page changes and onPageStateChanged
     * with the page and a ScrollState code once scrolling stops or during a held press;
     * animateToPage also calls onPageStateChanged when asked for the current page. The returned
     * booleans are not read.
     */
    public interface PageChangeListener {

        boolean onPageSettled(int position);

        boolean onPageStateChanged(int position, int state);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

}
