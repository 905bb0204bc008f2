/*
 * Draws and drives a sliding on/off switch on top of CompoundButton, with a draggable thumb over a
 * track and a text label drawn on the thumb. onMeasure builds any missing label layouts and sizes
 * the track and thumb. onLayout places the track against the right padding and sets the thumb from
 * the checked state, and onDraw paints all three from those values. Touch handling moves
 * thumbPosition within the scroll range. On release, stopDrag settles the state through
 * setChecked, which snaps the thumb to one end.
 */
package com.draratro.evc.app.launcher;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.CompoundButton;

public class ToggleSwitch extends CompoundButton {
    private static final int[] CHECKED_STATE_SET = new int[] {2130903119};
    private TextPaint textPaint;
    private CharSequence textOff;
    private CharSequence textOn;
    private Drawable thumbDrawable;
    /**
     * Thumb offset in pixels from the track's inner left edge, kept between 0 and
     * getThumbScrollRange(). It is fractional while dragging and rounded when drawn or hit-tested.
     */
    private float thumbPosition;
    private int thumbTextPadding;
    private int thumbWidth;
    private int touchMode;
    private int touchSlop;
    private float touchX;
    private float touchY;
    private Drawable trackDrawable;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private ColorStateList colorStateList;

    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    /**
     * Label layouts are built lazily in onMeasure; null means the layout must be rebuilt.
     */
    private Layout onLayout;
    private Layout offLayout;
    private int switchMinWidth;
    private int switchPadding;
    private int switchWidth;
    private int switchHeight;
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;
    /**
     * Scratch rectangle reused by every getPadding call, so its contents are valid only right
     * after the call that filled it.
     */
    private Rect paddingRect;

    private Layout makeLayout(CharSequence text) {
        // The width is the text's exact rounded-up width, so a label without line breaks lays out
        // on a single line.
        return new StaticLayout(text, this.textPaint, (int) Math.ceil(Layout.getDesiredWidth(text, this.textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
    }

    private void cancelTouch(MotionEvent ev) {
        // Sends a cancelled copy of the event to CompoundButton, so its press handling ends
        // without treating the release as a click. The copy is recycled afterwards because obtain
        // returns a pooled event.
        MotionEvent obtain = MotionEvent.obtain(ev);
        obtain.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(obtain);
        obtain.recycle();
    }

    private void setCheckedInternal(boolean z) {
        setChecked(z);
    }

    // Thumb bounds widened by the touch slop on every side
    private boolean hitThumb(float x, float y) {
        // Horizontally the box also takes in the thumb drawable's padding, and vertically it spans
        // the whole track. Example: switchLeft 100, thumbPosition 20.4, slop 8, thumbWidth 40 and
        // padding 4 and 4 accept x strictly between 112 and 168.
        this.thumbDrawable.getPadding(this.paddingRect);
        int i = this.switchTop - this.touchSlop;
        int i2 = (this.switchLeft + ((int) (this.thumbPosition + 0.5f))) - this.touchSlop;
        int i3 = (((this.thumbWidth + i2) + this.paddingRect.left) + this.paddingRect.right) + this.touchSlop;
        int i4 = this.switchBottom + this.touchSlop;
        return x > ((float) i2) && x < ((float) i3) && y > ((float) i) && y < ((float) i4);
    }

    private void stopDrag(MotionEvent ev) {
        boolean z = true;
        this.touchMode = 0;
        boolean z2 = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        cancelTouch(ev);
        if (z2) {
            // Velocity is measured in pixels per second. A fling faster than minFlingVelocity
            // decides by direction, with rightward meaning checked; a slower release decides by
            // where the thumb lies.
            this.velocityTracker.computeCurrentVelocity(1000);
            float xVelocity = this.velocityTracker.getXVelocity();
            if (Math.abs(xVelocity) > ((float) this.minFlingVelocity)) {
                if (xVelocity <= 0.0f) {
                    z = false;
                }
            } else {
                z = getTargetCheckedState();
            }
            setCheckedInternal(z);
        } else {
            // A cancel, or a release on a disabled view, keeps the current state. setChecked then
            // moves the thumb back to the matching end.
            setCheckedInternal(isChecked());
        }
    }

    private boolean getTargetCheckedState() {
        // This uses integer halving: with a range of 61 the midpoint is 30, so thumbPosition 30
        // already counts as checked.
        return this.thumbPosition >= ((float) (getThumbScrollRange() / 2));
    }

    private int getThumbScrollRange() {
        int i = 0;
        if (this.trackDrawable != null) {
            this.trackDrawable.getPadding(this.paddingRect);
            // This is the free travel inside the track. Example: switchWidth 100, thumbWidth 40
            // and padding 5 on each side leave 50. Without a track drawable the range is 0.
            i = ((this.switchWidth - this.thumbWidth) - this.paddingRect.left) - this.paddingRect.right;
        }
        return i;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        if (this.thumbDrawable != null) {
            this.thumbDrawable.setState(drawableState);
        }
        if (this.trackDrawable != null) {
            this.trackDrawable.setState(drawableState);
        }
        invalidate();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserving the switch's width on the right keeps the button's own text out from under the
        // switch; thumbTextPadding is added only when there is text.
        int compoundPaddingRight = super.getCompoundPaddingRight() + this.switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            compoundPaddingRight += this.thumbTextPadding;
        }
        return compoundPaddingRight;
    }

    public CharSequence getTextOff() {
        return this.textOff;
    }

    public CharSequence getTextOn() {
        return this.textOn;
    }

    @Override
    protected int[] onCreateDrawableState(int suggestedDrawableStateLength) {
        // One extra slot is requested so mergeDrawableStates has room for CHECKED_STATE_SET.
        int[] onCreateDrawableState = super.onCreateDrawableState(suggestedDrawableStateLength + 1);
        if (isChecked()) {
            mergeDrawableStates(onCreateDrawableState, CHECKED_STATE_SET);
        }
        return onCreateDrawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = this.switchLeft;
        int i2 = this.switchTop;
        int i3 = this.switchRight;
        int i4 = this.switchBottom;
        this.trackDrawable.setBounds(i, i2, i3, i4);
        this.trackDrawable.draw(canvas);
        canvas.save();
        this.trackDrawable.getPadding(this.paddingRect);
        int i5 = i + this.paddingRect.left;
        int i6 = i2 + this.paddingRect.top;
        int i7 = i3 - this.paddingRect.right;
        int i8 = i4 - this.paddingRect.bottom;
        // The clip narrows only horizontally, to the track's inner edges, and keeps the full
        // height, so the thumb is never drawn past the sides of the track.
        canvas.clipRect(i5, i2, i7, i4);
        this.thumbDrawable.getPadding(this.paddingRect);
        int thumbOffset = (int) (this.thumbPosition + 0.5f);
        // The thumb starts at the inner left edge plus the rounded offset and extends outward by
        // its own drawable padding on both sides.
        int thumbLeft = (i5 - this.paddingRect.left) + thumbOffset;
        int thumbRight = this.paddingRect.right + ((i5 + thumbOffset) + this.thumbWidth);
        this.thumbDrawable.setBounds(thumbLeft, i2, thumbRight, i4);
        this.thumbDrawable.draw(canvas);
        if (this.colorStateList != null) {
            this.textPaint.setColor(this.colorStateList.getColorForState(getDrawableState(), this.colorStateList.getDefaultColor()));
        }
        this.textPaint.drawableState = getDrawableState();
        // The label follows the thumb's position rather than isChecked, so it changes as a drag
        // crosses the midpoint.
        Layout layout = getTargetCheckedState() ? this.onLayout : this.offLayout;
        // Centres the label on the thumb horizontally and on the track's inner area vertically;
        // restore below undoes both this translate and the clip.
        canvas.translate((float) (((thumbLeft + thumbRight) / 2) - (layout.getWidth() / 2)), (float) (((i6 + i8) / 2) - (layout.getHeight() / 2)));
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The thumb is re-derived here because the scroll range depends on widths computed in
        // onMeasure.
        this.thumbPosition = isChecked() ? (float) getThumbScrollRange() : 0.0f;
        int rightEdge = getWidth() - getPaddingRight();
        int leftEdge = rightEdge - this.switchWidth;
        int i;
        // 112, 16 and 80 are Gravity's vertical mask, CENTER_VERTICAL and BOTTOM; any other
        // vertical gravity puts the switch at the top padding. Centring example: height 100, top
        // padding 10, bottom padding 0 and switchHeight 40 give top 35 and bottom 75.
        switch (getGravity() & 112) {
            case 16:
                top = (((getHeight() + getPaddingTop()) - getPaddingBottom()) / 2) - (this.switchHeight / 2);
                i = top + this.switchHeight;
                break;
            case 80:
                i = getHeight() - getPaddingBottom();
                top = i - this.switchHeight;
                break;
            default:
                top = getPaddingTop();
                i = top + this.switchHeight;
                break;
        }
        this.switchLeft = leftEdge;
        this.switchTop = top;
        this.switchBottom = i;
        this.switchRight = rightEdge;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        // Each label layout is built on the first measure after its text or the typeface was set.
        if (this.onLayout == null) {
            this.onLayout = makeLayout(this.textOn);
        }
        if (this.offLayout == null) {
            this.offLayout = makeLayout(this.textOff);
        }
        this.trackDrawable.getPadding(this.paddingRect);
        int max = Math.max(this.onLayout.getWidth(), this.offLayout.getWidth());
        // The track must fit two thumb-sized label areas plus its own padding. Labels up to 30
        // wide, switchPadding 6 and track padding 4 and 4 give 92, which is raised to
        // switchMinWidth if that is larger; the thumb is then 42 wide.
        int max2 = Math.max(this.switchMinWidth, (((max * 2) + (this.switchPadding * 4)) + this.paddingRect.left) + this.paddingRect.right);
        int intrinsicHeight = this.trackDrawable.getIntrinsicHeight();
        this.thumbWidth = (this.switchPadding * 2) + max;
        switch (mode) {
            case Integer.MIN_VALUE:
                Math.min(size, max2);
                break;
            default:
                break;
        }
        switch (mode2) {
            case Integer.MIN_VALUE:
                Math.min(size2, intrinsicHeight);
                break;
            default:
                break;
        }
        this.switchWidth = max2;
        this.switchHeight = intrinsicHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Guarantees the track's intrinsic height even if the superclass measured less, while
        // keeping the measured width and its state bits.
        if (getMeasuredHeight() < intrinsicHeight) {
            setMeasuredDimension(getMeasuredWidthAndState(), intrinsicHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.velocityTracker.addMovement(ev);
        // Masked actions 0 to 3 are DOWN, UP, MOVE and CANCEL; every event is added to the
        // velocity tracker first so stopDrag can read the release speed.
        switch (ev.getActionMasked()) {
            case 0:
                float x = ev.getX();
                float y = ev.getY();
                // A touch arms dragging only when it lands on the thumb of an enabled switch. The
                // event still goes on to CompoundButton below.
                if (isEnabled() && hitThumb(x, y)) {
                    this.touchMode = TOUCH_MODE_DOWN;
                    this.touchX = x;
                    this.touchY = y;
                }
                break;
            case 1:
            case 3:
                if (this.touchMode == TOUCH_MODE_DRAGGING) {
                    stopDrag(ev);
                    return true;
                }
                // When there was no drag, the release is left to CompoundButton, which handles it
                // as an ordinary click or cancel.
                this.touchMode = TOUCH_MODE_IDLE;
                this.velocityTracker.clear();
                break;
            case 2:
                float max;
                switch (this.touchMode) {
                    case TOUCH_MODE_IDLE:
                        return super.onTouchEvent(ev);
                    case TOUCH_MODE_DOWN:
                        float x2 = ev.getX();
                        float y2 = ev.getY();
                        // Movement beyond the slop on either axis starts a drag. The parent is
                        // told not to intercept, so a scrolling container cannot take the gesture,
                        // and touchX restarts here so the thumb does not jump.
                        if (Math.abs(x2 - this.touchX) > ((float) this.touchSlop) || Math.abs(y2 - this.touchY) > ((float) this.touchSlop)) {
                            this.touchMode = TOUCH_MODE_DRAGGING;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            this.touchX = x2;
                            this.touchY = y2;
                            return true;
                        }
                        return super.onTouchEvent(ev);
                    case TOUCH_MODE_DRAGGING:
                        float x3 = ev.getX();
                        // The position is clamped to the range 0 through the scroll range:
                        // thumbPosition 10, a move of 15 and a range of 20 give 20. touchX
                        // advances only when the position changes, so after hitting an end the
                        // finger must come back past that point before the thumb moves again.
                        max = Math.max(0.0f, Math.min((x3 - this.touchX) + this.thumbPosition, (float) getThumbScrollRange()));
                        if (max != this.thumbPosition) {
                            this.thumbPosition = max;
                            this.touchX = x3;
                            invalidate();
                        }
                        return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.thumbPosition = checked ? (float) getThumbScrollRange() : 0.0f;
        invalidate();
    }

    public void setSwitchTypeface(Typeface typeface) {
        // Both layouts are dropped so the next onMeasure rebuilds them with the new typeface's
        // widths.
        if (this.textPaint.getTypeface() != typeface) {
            this.textPaint.setTypeface(typeface);
            this.onLayout = null;
            this.offLayout = null;
            requestLayout();
            invalidate();
        }
    }

    public void setTextOff(CharSequence charSequence) {
        this.textOff = charSequence;
        // Only this label's layout is dropped; requestLayout leads to onMeasure, which rebuilds it
        // and resizes the switch.
        this.offLayout = null;
        requestLayout();
    }

    public void setTextOn(CharSequence charSequence) {
        this.textOn = charSequence;
        this.onLayout = null;
        requestLayout();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == this.thumbDrawable || who == this.trackDrawable;
    }

    protected ToggleSwitch() {
        super(null);
    }
}
