/*
 * Layout that turns touches into tap and four-direction flick events for an
 * OnGestureDetectListener, and shows an animated guide of icons and arrows for the gestures that
 * listener accepts. Touches pass through a GestureDetector whose callbacks, together with
 * onTouchEvent on finger-up, move guideStatus through initialize, fade-in, display and two
 * fade-out states. A daemon CounterTimer fires long-press and hide tasks off the UI thread. Each
 * task posts to messageHandler only if its id still matches longPressId or hideTaskId, so changing
 * those ids cancels it. initialize, run from onFinishInflate outside edit mode, looks up the child
 * views; until then touches fall through to RelativeLayout.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.evc.app.launcher.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class GestureView extends RelativeLayout {
	private final String tag = GestureView.class.getSimpleName();

	/**
	 * Interface for this View class
	 */
	public static interface OnGestureDetectListener {
		/**
		 * Asked before a gesture is reported, and per direction by getVisibilityFor to decide
		 * which guide icons show.
		 */
		public boolean canHandle(final int action);
		/**
		 * x and y are raw screen coordinates for taps and always 0 for flicks.
		 */
		public void onGesture(final int action, final float x, final float y);
	}

	/**
	 *  Task for timer
	 */
    private class LongPressTask extends TimerTask {
    	/**
    	 * Id handed out by CounterTimer; the task posts only if longPressId still equals it when
    	 * the timer fires.
    	 */
    	private int taskId;

    	public void setTaskId(final int taskId) {
    		this.taskId = taskId;
    	}

		@Override
		public void run() {
			// Runs on the timer thread; a tap, a scroll or a newer schedule changes longPressId,
			// so a stale task drops silently.
			if (longPressId == this.taskId) {
				Message msg = messageHandler.obtainMessage(HANDLER_MSG_LONGPRESS);
				msg.arg1 = this.taskId;
				msg.sendToTarget();
			}
		}
    }

	/**
	 *  Task for timer
	 */
    private class HideTask extends TimerTask {
    	private int taskId;

    	public void setTaskId(final int taskId) {
    		this.taskId = taskId;
    	}

		@Override
		public void run() {
			// onDown increments hideTaskId and each scheduleHide replaces it, so an older pending
			// hide does nothing.
			if (hideTaskId == this.taskId) {
				Message msg = messageHandler.obtainMessage(HANDLER_MSG_HIDE_GESTURE_GUIDE);
				msg.arg1 = this.taskId;
				msg.sendToTarget();
			}
		}
    }

	/**
	 *  Counter class for timer.
	 */
    private class CounterTimer extends Timer {
    	/**
    	 * Separate id sequences for long-press and hide tasks; each wraps back to 0 once it passes
    	 * 30000.
    	 */
    	private int longPressCounter = 0;
    	private int hideCounter = 0;

    	public CounterTimer() {
    		// Daemon timer thread, so a pending task does not keep the process alive.
    		super(true);
    	}

    	public int scheduleHide(final HideTask task, final long delay) {
    		// Stays -1 when schedule throws IllegalStateException, e.g. after the timer was
    		// cancelled; that -1 then becomes the stored id.
    		int retry = -1;
    		try {
    			task.setTaskId(hideCounter);
    			schedule(task, delay);
    			// Returns the id given to the task, then advances; e.g. with hideCounter at 30000
    			// the task gets 30000, the counter goes to 30001 and is reset to 0.
    			retry = hideCounter++;
    			if (30000 < hideCounter) {
    				hideCounter = 0;
    			}
    		} catch (IllegalStateException e) {
    			// do nothing
    		}
    		return retry;
    	}

    	public int scheduleLongPress(final LongPressTask task, final long delay) {
    		int retry = -1;
    		try {
    			task.setTaskId(longPressCounter);
    			schedule(task, delay);
    			retry = longPressCounter++;
    			if (30000 < longPressCounter) {
    				longPressCounter = 0;
    			}
    		} catch (IllegalStateException e) {
    			// do nothing
    		}
    		return retry;
    	}
    }

	/**
	 * Handles the long-press and hide-guide timer messages.
	 */
    protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_LONGPRESS:
				// The long press only advances the guide if the finger is still down; onTouchEvent
				// resets touchState on ACTION_UP.
				if (STATE_TOUCH_START == touchState) {
					advanceGuide();
				}
				break;
			case HANDLER_MSG_HIDE_GESTURE_GUIDE:
				// Hides the icons and arrows without changing guideStatus.
				setGuideVisibility(false, TOUCH_ALL);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Class for animation listener (start,end).
	 */
	Animation.AnimationListener guideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation anim) {
			// The end of the guide fade settles the status: a finished fade-in or initial fade
			// shows the guide as DISPLAY, a manual fade-out resets it, and an auto fade-out resets
			// and then starts a new fade-in through advanceGuide.
			switch(guideStatus) {
			case GUIDE_STATUS_INITIALIZE:
			case GUIDE_STATUS_FADEIN:
				setGuideStatus(GUIDE_STATUS_DISPLAY);
				break;
			case GUIDE_STATUS_FADEOUT_MANUAL:
				resetGuide();
				break;
			case GUIDE_STATUS_FADEOUT_AUTO:
				resetGuide();
				advanceGuide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Class for animation listener (start,end).
	 */
	Animation.AnimationListener arrowAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation anim) {
			// Restores the normal arrow image for the direction this animation belongs to.
			setArrowImage(false, getStatusForAnimation(anim));
		}
	};

	/**
	 * Class for animation listener (start,end).
	 */
	Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation anim) {
			// Clears the flag set by startCenterGuide and showGesture that keeps
			// setGuideVisibility from hiding the whole layout mid-animation.
			animating = false;
			// While the guide is fading only the center icon is hidden; otherwise the icon and
			// arrow of the animated direction are.
			switch(guideStatus) {
			case GUIDE_STATUS_FADEOUT_MANUAL:
			case GUIDE_STATUS_FADEOUT_AUTO:
			case GUIDE_STATUS_FADEIN:
				setGuideVisibility(false, TOUCH_LONG_PRESS);
				break;
			default:
				setGuideVisibility(false, getStatusForAnimation(anim));
				break;
			}
			// Puts back the unselected image; for the center icon the unselected branch has no
			// case, so its image stays as it is.
			setGuideImage(false, getStatusForAnimation(anim));
		}
	};

	/**
	 *  Listener (onDown,onFling,onScroll,onSingleTapUp)
	 */
	private GestureDetector.SimpleOnGestureListener detectorListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent event) {
			// Only the first down of a touch sequence resets the per-touch flags; another onDown
			// while already started changes nothing.
			if(STATE_TOUCH_IDLE == touchState)
			{
				switch(guideStatus) {
				case GUIDE_STATUS_INITIALIZE:
				case GUIDE_STATUS_FADEOUT_MANUAL:
					// Bumping hideTaskId cancels a pending hide before a long-press timer is
					// armed; in other guide states no long press is scheduled.
					hideTaskId++;
					scheduleLongPress();
				default:
					break; // do nothing
				}
				touchState = STATE_TOUCH_START;
				handled = false;
				flung = false;
				scrolled = false;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			// Marks the touch so onTouchEvent does not also treat its ACTION_UP as a tap.
			flung = true;
			switch(guideStatus) {
			case GUIDE_STATUS_FADEIN:
				setGuideStatus(GUIDE_STATUS_FADEOUT_MANUAL);
				break;
			case GUIDE_STATUS_DISPLAY:
				resetGuide();
				break;
			default:
				break; // do nothing
			}

			int direction = TOUCH_NONE;
			// The larger velocity component wins and ties go horizontal; e.g. vx -800, vy 300
			// gives TOUCH_LEFT. Positive y points down the screen.
			if(Math.abs(velocityX) >= Math.abs(velocityY)) {
				if(velocityX > 0) {
					direction = TOUCH_RIGHT;
				} else {
					direction = TOUCH_LEFT;
				}
			}else {
				if(velocityY > 0) {
					direction = TOUCH_DOWN;
				} else {
					direction = TOUCH_UP;
				}
			}
			if(TOUCH_NONE == direction)
			{
				result = false;
			}else
			{
				onFlick(direction);
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			float dx = Math.abs(e1.getX() - e2.getX());
			float dy = Math.abs(e1.getY() - e2.getY());
			// Movement past 60 px on either axis from the down point cancels the pending long
			// press and marks the touch as a scroll.
			if(dx > TOUCH_DX_THRESHOLD || dy > TOUCH_DY_THRESHOLD) {
				invalidateLongPress();
				scrolled = true;
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// handled keeps this tap from being processed again by the ACTION_UP branch in
			// onTouchEvent.
			if (false == handled) {
				handled = true;
				invalidateLongPress();
				// In stable states the tap goes to the listener; a shown guide is dismissed
				// instead, and a running fade-in is switched to manual fade-out.
				switch(guideStatus) {
				case GUIDE_STATUS_INITIALIZE:
				case GUIDE_STATUS_FADEOUT_MANUAL:
				case GUIDE_STATUS_FADEOUT_AUTO:
					onSingleTap(event.getRawX(), event.getRawY());
					break;
				case GUIDE_STATUS_DISPLAY:
					resetGuide();
					break;
				case GUIDE_STATUS_FADEIN:
					setGuideStatus(GUIDE_STATUS_FADEOUT_MANUAL);
					break;
				default:
					break; // do nothing
				}
			}
			return true;
		}
	};

	private GestureDetector gestureDetector;
	private OnGestureDetectListener gestureListener;
	/**
	 * One timer for both task kinds; their ids come from CounterTimer's two counters.
	 */
	private CounterTimer timer = new CounterTimer();
	/**
	 * Id of the only long-press task allowed to fire; changed by scheduleLongPress and
	 * invalidateLongPress.
	 */
	private int longPressId = 0;
	private int hideTaskId = 0;

	private RelativeLayout guideLayout = null;
	private ImageView centerIcon = null;

	private ImageView topIcon = null;
	private ImageView topArrow = null;

	private ImageView rightIcon = null;
	private ImageView rightArrow = null;

	private ImageView leftIcon = null;
	private ImageView leftArrow = null;

	private ImageView bottomIcon = null;
	private ImageView bottomArrow = null;

	/**
	 * One of the GUIDE_STATUS_ values; read by the gesture callbacks and animation listeners to
	 * choose what a touch does.
	 */
	private int guideStatus = GUIDE_STATUS_INITIALIZE;
	/**
	 * STATE_TOUCH_START from the first onDown until the ACTION_UP handled in onTouchEvent.
	 */
	private int touchState = STATE_TOUCH_IDLE;
	Handler handler = new Handler();

	/**
	 * Per-touch flags reset in onDown: tap already handled, flung, or moved past the scroll
	 * threshold.
	 */
	private boolean handled = false;
	private boolean flung = false;
	private boolean scrolled = false;

	public void hideGuide(){
		try{
			// Any exception is swallowed, so callers get no sign of failure.
			setGuideVisibility(false,TOUCH_ALL);
		}catch(Exception e){

		}
	}

	/**
	 * Initialize settings.
	 * Create and Initialize for View component etc
	 * 
	 * @param context reference to a Context
	 */
	public void initialize(final Context context) {
		gestureDetector = new GestureDetector(context, detectorListener);
		// Long presses come from CounterTimer instead of the detector, so they can be cancelled by
		// id.
		gestureDetector.setIsLongpressEnabled(false);

		//add gesture guide
		guideLayout = (RelativeLayout)findViewById(2131230778);
		centerIcon = (ImageView)findViewById(2131230985);

		topIcon = (ImageView)findViewById(2131230989);
		topArrow = (ImageView)findViewById(2131230984);

		rightIcon = (ImageView)findViewById(2131230988);
		rightArrow = (ImageView)findViewById(2131230983);

		leftIcon = (ImageView)findViewById(2131230987);
		leftArrow = (ImageView)findViewById(2131230982);

		bottomIcon = (ImageView)findViewById(2131230986);
		bottomArrow = (ImageView)findViewById(2131230981);

		// Everything starts hidden; the final setGuideVisibility call shows the directions again
		// when alwaysShowGuide is set.
		guideLayout.setVisibility(View.GONE);
		centerIcon.setVisibility(View.GONE);

		topIcon.setVisibility(View.GONE);
		topArrow.setVisibility(View.GONE);

		rightIcon.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);

		leftIcon.setVisibility(View.GONE);
		leftArrow.setVisibility(View.GONE);

		bottomIcon.setVisibility(View.GONE);
		bottomArrow.setVisibility(View.GONE);

		guideLayout.setDrawingCacheEnabled(true);
		guideLayout.setBackgroundResource(0);

		// One guide animation object is reused for every fade; its listener drives guideStatus.
		guideAnimation = AnimationUtils.loadAnimation(context, R.anim.gesture_guide_fade);
		guideAnimation.setAnimationListener(guideAnimationListener);

		// Each icon and arrow gets its own Animation instance so getStatusForAnimation can map an
		// ending animation back to its direction.
		topIconAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_icon);
		topIconAnim.setAnimationListener(iconAnimationListener);
		rightIconAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_icon);
		rightIconAnim.setAnimationListener(iconAnimationListener);
		bottomIconAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_icon);
		bottomIconAnim.setAnimationListener(iconAnimationListener);
		leftIconAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_icon);
		leftIconAnim.setAnimationListener(iconAnimationListener);
		centerIconAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_icon);
		centerIconAnim.setAnimationListener(iconAnimationListener);

		topArrowAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_arrow);
		topArrowAnim.setAnimationListener(arrowAnimationListener);
		rightArrowAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_arrow);
		rightArrowAnim.setAnimationListener(arrowAnimationListener);
		bottomArrowAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_arrow);
		bottomArrowAnim.setAnimationListener(arrowAnimationListener);
		leftArrowAnim = AnimationUtils.loadAnimation(context, R.anim.gesture_arrow);
		leftArrowAnim.setAnimationListener(arrowAnimationListener);

		setGuideVisibility(alwaysShowGuide, TOUCH_ALL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in edit mode, so the guide views stay unresolved there.
		if (!isInEditMode()) {
			this.initialize(getContext());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		// Without a guide layout, i.e. before initialize, touches go straight to RelativeLayout.
		if (hasGuideLayout()) {

			result = gestureDetector.onTouchEvent(event);
			// An ACTION_UP that ends a started touch resets touchState; if neither a fling nor a
			// tap callback handled it, the same state logic as onSingleTapUp runs, or after a
			// scroll only the guide is dismissed.
			if ((event.getAction() == MotionEvent.ACTION_UP)
					&& (STATE_TOUCH_START == touchState)) {
				touchState = STATE_TOUCH_IDLE;
				if ((false == flung)
						&& (false == handled)) {
					if (false == scrolled) {
						switch(guideStatus) {
						case GUIDE_STATUS_INITIALIZE:
						case GUIDE_STATUS_FADEOUT_MANUAL:
						case GUIDE_STATUS_FADEOUT_AUTO:
							onSingleTap(event.getRawX(), event.getRawY());
							break;
						case GUIDE_STATUS_DISPLAY:
							resetGuide();
							break;
						case GUIDE_STATUS_FADEIN:
							setGuideStatus(GUIDE_STATUS_FADEOUT_MANUAL);
							break;
						default:
							break; // do nothing
						}
					} else {
						switch (guideStatus) {
						case GUIDE_STATUS_FADEIN:
							setGuideStatus(GUIDE_STATUS_FADEOUT_MANUAL);
							break;
						case GUIDE_STATUS_DISPLAY:
							resetGuide();
							break;
						default:
							break; // do nothing
						}
					}
					// The touch is consumed here even if the detector returned false.
					result = true;
				}
			}
			// RelativeLayout sees the event only when the detector reported false and the up
			// branch did not claim it.
			if (true != result) {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Set a listener
	 * 
	 * @param listener OnGestureDetectListener
	 */
	public void setOnGestuerDetectListener(final OnGestureDetectListener listener) {
		this.gestureListener = listener;
	}
	/**
	 * Sets the status of the Gesture-View guide.
	 * 
	 * @param newStatus new status.
	 */
	private void setGuideStatus(final int newStatus) {
		this.guideStatus = newStatus;
	}

	/**
	 * Passes a flick to the listener and shows its guide.
	 * 
	 * @param action flick direction.
	 */
	private void onFlick(final int action) {
		try {
			// canHandle gates both the callback and the guide animation; an NPE raised in the
			// listener or while animating is logged and swallowed.
			if((null != gestureListener) && (gestureListener.canHandle(action)))
			{
				gestureListener.onGesture(action, 0, 0);
				showGesture(action);
			}
		} catch (NullPointerException e) {
			Logger.debug(tag, "onFlick", e);
		}
	}

	/**
	 * set Gesture Icon Resource.
	 */
	private void setCenterIcon() {
		int iconid = getCenterIconId();
		centerIcon.setImageResource(iconid);
	}

	/**
	 * Sets the arrow image for a direction.
	 * 
	 * @param selected whether the pushed image is shown.
	 * @param touchKind direction.
	 */
	private void setArrowImage(final boolean selected, final int touchKind) {
		// selected shows the pushed arrow; arrowAnimationListener restores the normal one when the
		// arrow animation ends. Other kinds leave the images unchanged.
		if(selected == true) {
			switch(touchKind)
			{
			case TOUCH_RIGHT:
				rightArrow.setImageResource(2131165262);
				break;
			case TOUCH_LEFT:
				leftArrow.setImageResource(2131165260);
				break;
			case TOUCH_UP:
				topArrow.setImageResource(2131165264);
				break;
			case TOUCH_DOWN:
				bottomArrow.setImageResource(2131165258);
				break;
			default:
				break;
			}
		}else {
			switch(touchKind)
			{
			case TOUCH_RIGHT:
				rightArrow.setImageResource(2131165263);
				break;
			case TOUCH_LEFT:
				leftArrow.setImageResource(2131165261);
				break;
			case TOUCH_UP:
				topArrow.setImageResource(2131165265);
				break;
			case TOUCH_DOWN:
				bottomArrow.setImageResource(2131165259);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the icon image for a gesture.
	 * 
	 * @param selected whether the pushed image is shown.
	 * @param touchKind gesture kind.
	 */
	private void setGuideImage(final boolean selected, final int touchKind) {
		// TOUCH_LONG_PRESS has only a selected case, which uses the configurable centerIconId.
		if(selected == true) {
			switch(touchKind)
			{
			case TOUCH_RIGHT:
				rightIcon.setImageResource(2131165270);
				break;
			case TOUCH_LEFT:
				leftIcon.setImageResource(2131165273);
				break;
			case TOUCH_UP:
				topIcon.setImageResource(2131165275);
				break;
			case TOUCH_DOWN:
				bottomIcon.setImageResource(2131165268);
				break;
			case TOUCH_LONG_PRESS:
				setCenterIcon();
				break;
			default:
				break;
			}
		}else {
			switch(touchKind)
			{
			case TOUCH_RIGHT:
				rightIcon.setImageResource(2131165271);
				break;
			case TOUCH_LEFT:
				leftIcon.setImageResource(2131165274);
				break;
			case TOUCH_UP:
				topIcon.setImageResource(2131165276);
				break;
			case TOUCH_DOWN:
				bottomIcon.setImageResource(2131165269);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes a tap to the listener and shows the center guide.
	 * 
	 * @param x raw x position.
	 * @param y raw y position.
	 */
	private void onSingleTap(final float x, final float y) {
		try {
			// TOUCH_TAP has the same value as TOUCH_LONG_PRESS, so taps use the center icon and
			// its visibility checks.
			if((null != gestureListener) && (gestureListener.canHandle(TOUCH_TAP)))
			{
				gestureListener.onGesture(TOUCH_TAP, x, y);
				startCenterGuide();
			}
		} catch (NullPointerException e) {
			Logger.debug(tag, "onSingleTap", e);
		}
	}

	/**
	 * Judgment to show Gesture-View.
	 *  
	 * @return boolean result of existing of layout of Gesture-View.
	 */
	private boolean hasGuideLayout() {
		return (null != guideLayout);
	}

	/**
	 * Called on long press: starts fading in the guide, or marks a pending
	 * restart while an interrupted fade-in is still running.
	 */
	private void advanceGuide() {
		// Called from the long-press message and after an auto fade-out ends; during
		// FADEOUT_MANUAL it only marks AUTO, and guideAnimationListener calls back here once that
		// fade ends, starting a new fade-in.
		switch(guideStatus) {
		case GUIDE_STATUS_INITIALIZE:
			setGuideStatus(GUIDE_STATUS_FADEIN);
			setGestureAreaBgImage(2131165266);
			startFadeAnimation();
			setGuideVisibility(true, TOUCH_ALL);
			break;
		case GUIDE_STATUS_FADEOUT_MANUAL:
			setGuideStatus(GUIDE_STATUS_FADEOUT_AUTO);
			break;
		default:
			break; // do nothing
		}
	}

	/**
	 * default GestureMode, icon disapear.
	 */
	private void resetGuide() {
		// Back to INITIALIZE, so the next touch can arm a long press again.
		setGuideStatus(GUIDE_STATUS_INITIALIZE);
		setGestureAreaBgImage(0);
		setGuideVisibility(false, TOUCH_ALL);
	}

	/**
	 * Judgment to show guide.
	 *  
	 * @param visibility boolean result of visibility of guide.
	 * @param kind gesture kind, or TOUCH_ALL.
	 */
	private void setGuideVisibility(final boolean visibility, final int kind) {
		if (null == guideLayout)
		{
			Logger.error(tag, "Gesture View is null");
			return;
		}

		// Showing a single direction makes the whole layout visible; hiding a single direction
		// leaves the layout's visibility as it is.
		if(true == visibility)
		{
			guideLayout.setVisibility(View.VISIBLE);
		}
		int viewStatus;
		boolean animation=false;
		switch(kind) {
		case TOUCH_LONG_PRESS:
			viewStatus = getVisibilityFor(visibility, kind);
			centerIcon.setVisibility(viewStatus);
			break;
		case TOUCH_UP:
			viewStatus = getVisibilityFor(visibility, kind);
			topIcon.setVisibility(viewStatus);
			topArrow.setVisibility(viewStatus);
			break;
		case TOUCH_RIGHT:
			viewStatus = getVisibilityFor(visibility, kind);
			rightIcon.setVisibility(viewStatus);
			rightArrow.setVisibility(viewStatus);
			break;
		case TOUCH_DOWN:
			viewStatus = getVisibilityFor(visibility, kind);
			bottomIcon.setVisibility(viewStatus);
			bottomArrow.setVisibility(viewStatus);
			break;
		case TOUCH_LEFT:
			viewStatus = getVisibilityFor(visibility, kind);
			leftIcon.setVisibility(viewStatus);
			leftArrow.setVisibility(viewStatus);
			break;
		case TOUCH_ALL:
			// While an icon animation runs, or when alwaysShowGuide is set, the layout itself
			// stays visible on hide-all.
			if(true == animating)
			{
				animation = true;
			}
			if(!animation && !visibility && !alwaysShowGuide) {
				guideLayout.setVisibility(View.GONE);
			}
			// The center icon is only changed on hide; showing all reveals the four directions but
			// not the center.
			if(false==visibility) {
				viewStatus = getVisibilityFor(visibility, TOUCH_LONG_PRESS);
				centerIcon.setVisibility(viewStatus);
			}

			viewStatus = getVisibilityFor(visibility, TOUCH_DOWN);
			bottomIcon.setVisibility(viewStatus);
			bottomArrow.setVisibility(viewStatus);

			viewStatus = getVisibilityFor(visibility, TOUCH_LEFT);
			leftIcon.setVisibility(viewStatus);
			leftArrow.setVisibility(viewStatus);

			viewStatus = getVisibilityFor(visibility, TOUCH_RIGHT);
			rightIcon.setVisibility(viewStatus);
			rightArrow.setVisibility(viewStatus);

			viewStatus = getVisibilityFor(visibility, TOUCH_UP);
			topIcon.setVisibility(viewStatus);
			topArrow.setVisibility(viewStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Judgment to show view.
	 *  
	 * @param visibility boolean result of visibility of view.
	 * @param action touch action
	 * @return visibility of view.
	 */
	private int getVisibilityFor(final boolean visibility, final int action) {
		try {
			// Visible only if the listener accepts the action and either the caller asked to show
			// it or alwaysShowGuide is set and the action is a direction; e.g. a hide with
			// alwaysShowGuide keeps an accepted TOUCH_LEFT visible but not the center icon. With
			// no listener the call throws and yields GONE.
			if(gestureListener.canHandle(action) && (visibility || (alwaysShowGuide && (TOUCH_LONG_PRESS != action)))) {
				return View.VISIBLE;
			}
		} catch (NullPointerException ex) {
			// no listener set: keep the view hidden
		}
		return View.GONE;
	}

	/**
	 * Starts the fade animation of the guide layout.
	 */
	private void startFadeAnimation() {
		if (null == guideLayout) {
			Logger.error(tag, "Gesture View is null");
			return;
		}
		// With alwaysShowGuide the guide is not faded; a start time of -1 makes the animation
		// begin on its first drawn frame.
		if (!this.alwaysShowGuide) {
			this.guideAnimation.setStartTime(-1);
			this.guideLayout.setAnimation(guideAnimation);
		}
	}

	private void startCenterGuide() {
		// During a guide fade the background is left alone; otherwise it is cleared before the
		// center animation.
		switch(guideStatus) {
		case GUIDE_STATUS_FADEIN:
		case GUIDE_STATUS_FADEOUT_MANUAL:
		case GUIDE_STATUS_FADEOUT_AUTO:
			// do nothing
			break;
		default:
			setGestureAreaBgImage(0);
			break;
		}

		setIconAnimation(TOUCH_LONG_PRESS);
		setGuideVisibility(true, TOUCH_LONG_PRESS);
		scheduleHide();
		// Set after scheduleHide; iconAnimationListener clears it when the icon animation ends.
		animating = true;
	}

	private void showGesture(final int action) {
		switch(guideStatus) {
		case GUIDE_STATUS_FADEIN:
		case GUIDE_STATUS_FADEOUT_MANUAL:
		case GUIDE_STATUS_FADEOUT_AUTO:
			// do nothing
			break;
		default:
			setGestureAreaBgImage(0);
			break;
		}

		setArrowAnimation(action);
		setIconAnimation(action);
		setGuideVisibility(true, action);
		// If the 480 ms hide fires before the icon animation ends, the icons are hidden but the
		// layout stays because animating is still true.
		scheduleHide();
		animating = true;
	}

	/**
	 * Change of View's animation.
	 *  
	 * @param action flick direction.
	 */
	private void setArrowAnimation(final int action){
		ImageView targetView = null;
		Animation targetAnim = null;

		switch(action)
		{
		case TOUCH_RIGHT:
			targetView = rightArrow;
			targetAnim = rightArrowAnim;
			break;
		case TOUCH_LEFT:
			targetView = leftArrow;
			targetAnim = leftArrowAnim;
			break;
		case TOUCH_UP:
			targetView = topArrow;
			targetAnim = topArrowAnim;
			break;
		case TOUCH_DOWN:
			targetView = bottomArrow;
			targetAnim = bottomArrowAnim;
			break;
		default:
			break;
		}

		setArrowImage(true, action);
		if(null != targetAnim) {
			targetAnim.setStartTime(-1);
		}
		if(null != targetView) {
			// Clearing first restarts an animation already attached to this view.
			targetView.setAnimation(null);
			targetView.setAnimation(targetAnim);
		}
	}

	private void setIconAnimation(final int action) {
		ImageView targetView = null;
		Animation targetAnim = null;

		switch(action)
		{
		case TOUCH_LONG_PRESS:
			targetView = centerIcon;
			targetAnim = centerIconAnim;
			break;
		case TOUCH_RIGHT:
			targetView = rightIcon;
			targetAnim = rightIconAnim;
			break;
		case TOUCH_LEFT:
			targetView = leftIcon;
			targetAnim = leftIconAnim;
			break;
		case TOUCH_UP:
			targetView = topIcon;
			targetAnim = topIconAnim;
			break;
		case TOUCH_DOWN:
			targetView = bottomIcon;
			targetAnim = bottomIconAnim;
			break;
		default:
			break;
		}

		setGuideImage(true, action);
		if(null != targetAnim) {
			targetAnim.setStartTime(-1);
		}
		if(null != targetView) {
			targetView.setAnimation(null);
			targetView.setAnimation(targetAnim);
		}
	}

	/**
	 * The arrow and icon animations of one direction map to the same TOUCH_ value; an unknown
	 * animation gives TOUCH_NONE, which the image and visibility setters ignore.
	 */
	private int getStatusForAnimation(final Animation anim) {
		int status = TOUCH_NONE;
		if (anim.equals(topArrowAnim))
		{
			status = TOUCH_UP;
		}
		else if (anim.equals(rightArrowAnim))
		{
			status = TOUCH_RIGHT;
		}
		else if (anim.equals(bottomArrowAnim))
		{
			status = TOUCH_DOWN;
		}
		else if (anim.equals(leftArrowAnim))
		{
			status = TOUCH_LEFT;
		}
		else if (anim.equals(topIconAnim))
		{
			status = TOUCH_UP;
		}
		else if (anim.equals(rightIconAnim))
		{
			status = TOUCH_RIGHT;
		}
		else if (anim.equals(bottomIconAnim))
		{
			status = TOUCH_DOWN;
		}
		else if (anim.equals(leftIconAnim))
		{
			status = TOUCH_LEFT;
		}
		else if (anim.equals(centerIconAnim))
		{
			status = TOUCH_LONG_PRESS;
		}
		return status;
	}

	private void setGestureAreaBgImage(final int backgroundImageId) {
		if (null == guideLayout)
		{
			Logger.error(tag, "Gesture View is null");
			return;
		}
		// Background changes are ignored while alwaysShowGuide is on or the background is
		// disabled.
		if((false == alwaysShowGuide) && backgroundEnabled)
		{
			guideLayout.setBackgroundResource(backgroundImageId);
		}
	}

	private int centerIconId = 0;
	private boolean centerIconEnabled = false;
	private boolean backgroundEnabled = true;
	private boolean alwaysShowGuide = false;

	private int getCenterIconId() {
		return centerIconId;
	}

	public void setGestureCenterIconId(final int iconId) {
		this.centerIconId = iconId;
	}

	public void setGestureModeEnableCenterIcon(final boolean enable) {
		centerIconEnabled = enable;
	}

	/**
	 * Applies at once and uses guideLayout without a null check, so initialize must have run.
	 */
	public void setGestureModeEnableBackgroundImage(final boolean enable) {
		backgroundEnabled = enable;
		if(backgroundEnabled)
		{
			guideLayout.setBackgroundResource(2131165266);
		}else
		{
			guideLayout.setBackgroundResource(0);
		}
	}

	public void setGestureModeAlwaysDisplayGestureGuide(final boolean enable) {
		alwaysShowGuide = enable;
		// Re-applies visibility for all directions at once.
		setGuideVisibility(this.alwaysShowGuide, TOUCH_ALL);
	}

	public void setGestureViewVisibility(final int visibility) {
		guideLayout.setVisibility(visibility);
	}

    Animation guideAnimation = null;
    Animation topArrowAnim = null;
    Animation rightArrowAnim = null;
    Animation bottomArrowAnim = null;
    Animation leftArrowAnim = null;
    Animation topIconAnim = null;
    Animation rightIconAnim = null;
    Animation bottomIconAnim = null;
    Animation leftIconAnim = null;
    Animation centerIconAnim = null;

	private boolean animating = false;

	private void invalidateLongPress() {
		this.longPressId++;
	}

	private void scheduleLongPress() {
		// Stores the id the new task was given, so only that task matches; -1 if the timer refused
		// it.
		this.longPressId = this.timer.scheduleLongPress(new LongPressTask(), TOUCH_LONG_PRESS_DELAY);
	}

	private void scheduleHide() {
		this.hideTaskId = this.timer.scheduleHide(new HideTask(), TOUCH_HIDE_GUIDE_DELAY);
	}

	/**
	 * INITIALIZE is idle, FADEIN runs after a long press, DISPLAY follows a finished fade,
	 * FADEOUT_MANUAL is set when a tap, flick or release interrupts a fade-in, and FADEOUT_AUTO
	 * when a long press arrives during that.
	 */
	private static final int GUIDE_STATUS_INITIALIZE = 0;
	private static final int GUIDE_STATUS_FADEIN = 1;
	private static final int GUIDE_STATUS_FADEOUT_MANUAL = 2;
	private static final int GUIDE_STATUS_FADEOUT_AUTO = 3;
	private static final int GUIDE_STATUS_DISPLAY = 4;

	private static final int STATE_TOUCH_IDLE = 0;
	private static final int STATE_TOUCH_START = 1;

	private static final int TOUCH_NONE = 0;
	/**
	 * TOUCH_TAP shares the value 1 with TOUCH_LONG_PRESS, so both refer to the center icon.
	 */
	public static final int TOUCH_LONG_PRESS = 1;
	public static final int TOUCH_TAP = 1;
	public static final int TOUCH_RIGHT = 2;
	public static final int TOUCH_LEFT = 3;
	public static final int TOUCH_UP = 4;
	public static final int TOUCH_DOWN = 5;
	public static final int TOUCH_ALL = 6;

	private static final int HANDLER_MSG_LONGPRESS = 0;
	private static final int HANDLER_MSG_HIDE_GESTURE_GUIDE = 1;

	/**
	 * Milliseconds: holding 650 ms without moving past 60 px starts the guide, and a shown gesture
	 * is hidden 480 ms after it appears.
	 */
	private static final int TOUCH_LONG_PRESS_DELAY = 650;
	private static final int TOUCH_HIDE_GUIDE_DELAY = 480;

	private static final float TOUCH_DX_THRESHOLD = 60;
	private static final float TOUCH_DY_THRESHOLD = 60;

	/**
	 * Constructor(android:class)
	 * 
	 * @param context the Context the view is running in
	 */
	public GestureView(final Context context) {
		// The constructors do no setup; onFinishInflate runs initialize, so a view built in code
		// has no guide until initialize is called.
		super(context);
	}

	/**
	 * Constructor(android:class)
	 * 
	 * @param context the Context the view is running in
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 *  */
	public GestureView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor(android:class)
	 * 
	 * @param context the Context the view is running in
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 * 		reference to a style resource that supplies default values for
	 * 		the view. Can be 0 to not look for defaults.
	 * */
	public GestureView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}
