/*
 * Draws a horizontal row of vertical step sliders on a transparent surface and turns touches into
 * row positions for a listener. The list passed to setSliderArray, or rebuilt by
 * SliderList.rebuildKnobs, yields one KnobState per column. computeSteps derives the row spacing
 * from the view height and the first slider's step count, and positionToY maps a row to its
 * centre. Every draw goes through drawToSurface, which clears the surface and paints knobs and
 * tracks, and also the delta label, indicator and markers once knobVisible is set. onTouchEvent
 * hit-tests each column, moves that column's marker, reports the value and redraws.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.draratro.evc.app.launcher.R;

import java.util.ArrayList;

public class SliderPanelView extends SurfaceView implements SurfaceHolder.Callback {
	Drawable knobDrawable = null; // Slider knob
	Drawable knobSelectedDrawable = null; // Slider knob selected
	private Drawable lineDrawable = null; // Background tandem line
	private Drawable lineActiveDrawable = null; // Foreground tandem line
	Drawable indicatorDrawable = null; // Thin long bar marking the last
										// touched position

	Drawable markerDrawable = null, markerDimDrawable = null; // A small
																// tick
																// mark

	ValueChangeListener valueListener = null;
	/**
	 * Horizontal grab width in pixels around each column centre; onTouchEvent widens it by a
	 * further 20 pixels on each side.
	 */
	int touchWidth = 30; // Width of the touch grab area

	private int maxFlingVelocity, minFlingVelocity;

	float knobWidth = 16f, topMargin = 16f, bottomMargin = 16f, knobHeight = 16f, markerWidth = 16f;
	private int trackThickness = 6; // The height of the tandem line
	float horizontalInset = 8f; // The padding between the line end and the
								// knobs
	private int labelMargin = 24; // space allotted for drawing the value labels

	private SliderList sliders = null; // The SliderList
	int indicatorHeight = 4; // The height of the indicator line

	boolean dragging = false, pressed = false, indicatorVisible = false;
	/**
	 * Row count used for every column, taken from the first slider only by computeSteps; zero when
	 * no sliders are set.
	 */
	int stepCount = 0; // the expected number of steps used in the display
	/**
	 * Vertical distance in pixels between row centres, set by computeSteps and read by positionToY
	 * and by the touch row search.
	 */
	float stepSpacing = 0f; // the space between movement steps

	private int labelHeight = 32, labelWidth = 32; // the rectangular label
													// dimensions
	private int labelTextSize = 14, labelColor = Color.WHITE; // label drawing
																// info
	Drawable labelBackgroundDrawable = null;

	private int valueTextSize = 10, valueColor = Color.WHITE; // value drawing
																// info

	int lastSliderIndex = 0, lastPosition = 0, pendingIndex = 0;
	VelocityTracker velocityTracker = null;
	/**
	 * Counts consecutive move events whose horizontal speed is above the threshold; a slow move or
	 * a release resets it.
	 */
	int flingCount = 0;

	public interface ValueChangeListener {
		void onValueSelected(int sliderIndex, int position);

		void onValueChanged(int sliderIndex, int position);
	};

	public SliderPanelView(Context context) {
		super(context);
		initialize(context, null);
	}

	public SliderPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public SliderPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Row 0 is the topmost row. Example: no padding, topMargin 16, knobHeight 16 and spacing 19
	 * put row 0 at y 24 and row 2 at y 62.
	 */
	private float positionToY(int position) {
		return getPaddingTop() + (topMargin + (knobHeight / 2) + (stepSpacing * position));
	}

	private void clearKnobSelection() {
		if (knobStates != null) {
			for (KnobState state : knobStates) {
				state.selected = false;
			}
		}
	}

	private void initialize(Context context, AttributeSet attrs) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setWillNotDraw(false);

		// Without a context the unscaled platform defaults are used, so the fling limits are not
		// adjusted for screen density.
		if (context == null) {
			minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();

		} else {
			ViewConfiguration viewconf = ViewConfiguration.get(context);
			minFlingVelocity = viewconf.getScaledMinimumFlingVelocity();
			maxFlingVelocity = viewconf.getScaledMaximumFlingVelocity();
		}

		knobDrawable = getResources().getDrawable(R.drawable.d_youbiashi);
		knobSelectedDrawable = getResources().getDrawable(R.drawable.d_youbiashi_s);
		lineDrawable = getResources().getDrawable(R.drawable.d_youbiashi_hodo_kuro);
		lineActiveDrawable = getResources().getDrawable(R.drawable.d_youbiashi_hodo);
		markerDrawable = getResources().getDrawable(R.drawable.d_youbiashi_memori);
		markerDimDrawable = getResources().getDrawable(R.drawable.d_youbiashi_memori_s);

		indicatorDrawable = getResources().getDrawable(R.drawable.d_gamen_line);

		touchWidth = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_touch_width);
		knobWidth = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_knob_width);
		topMargin = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_top_margin);
		bottomMargin = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_bottom_margin);
		knobHeight = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_knob_height);
		markerWidth = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_marker_width);
		trackThickness = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_track_thickness);
		horizontalInset = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_horizontal_inset);
		indicatorHeight = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_indicator_height);
		labelMargin = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_label_margin);
		labelHeight = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_label_height);
		labelWidth = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_label_width);
		labelTextSize = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_label_text_size);
		labelColor = getResources().getColor(R.color.calib_slider_panel_label_color);
		labelBackgroundDrawable = getResources().getDrawable(R.drawable.btn_d_direction_n);

		valueTextSize = getResources().getDimensionPixelSize(R.dimen.calib_slider_panel_value_text_size);
		valueColor = getResources().getColor(R.color.calib_slider_panel_value_color);

		// A translucent format with the surface placed on top lets the cleared pixels show the
		// views beneath; the callback lets surfaceChanged draw once the surface has a size.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
		getHolder().addCallback(this);
	}

	/**
	 * Of its fields, this view reads only stepCount and offset; offset is the value position the
	 * column starts at, with 0 meaning the bottom row.
	 */
	public class SliderItem {
		int stepCount = 0, start = 0, end = 0, value = 0, offset = 0;
		boolean highlighted = false, locked = false;
		String label = null;

		public SliderItem(int stepCount, int value, String label, int startIndex, int endIndex, boolean highlighted, boolean locked) {
			this.stepCount = stepCount;
			this.value = value;
			offset = 0;
			this.locked = locked;
			this.highlighted = highlighted;
			this.label = label;
			start = startIndex;
			end = endIndex;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}
	}

	public class SliderList extends ArrayList<SliderItem> {
		/**
		 * Reads the view's sliders field rather than this list, so it reflects whatever list
		 * setSliderArray last stored. Unlike setSliderArray it also turns on knobVisible, which
		 * enables the markers, the indicator and the delta label.
		 */
		public void rebuildKnobs() {
			if (knobStates == null) {
				knobStates = new KnobState[sliders.size()];
			} else if (knobStates.length != sliders.size()) {
				knobStates = new KnobState[sliders.size()];
			}
			for (int i = 0; i < sliders.size(); ++i) {
				KnobState state = new KnobState();
				// Converts the stored value position to a row counted from the top. Example: 9
				// steps and offset 2 give row 6, which the touch code reports back as position 2.
				state.index = sliders.get(i).stepCount - 1 - sliders.get(i).offset;
				if (i == 0) {
					state.selected = false;
				} else {
					state.selected = false;
				}
				knobStates[i] = state;
			}
			knobVisible = true;
			computeSteps();
			drawToSurface(getHolder());
		}
	}

	public void setOnValueChangeListener(ValueChangeListener listener) {
		valueListener = listener;
	}

	/**
	 * Knob states are created but knobVisible is left as it was, so markers stay hidden until
	 * rebuildKnobs or setKnobVisibility(true) runs and the view redraws.
	 */
	public void setSliderArray(SliderList theSliders) {
		sliders = theSliders;
		knobStates = new KnobState[theSliders.size()];
		for (int i = 0; i < theSliders.size(); ++i) {
			KnobState state = new KnobState();
			state.index = theSliders.get(i).stepCount - 1 - theSliders.get(i).offset;
			if (i == 0) {
				state.selected = false;
			} else {
				state.selected = false;
			}
			knobStates[i] = state;
		}
		computeSteps();
		drawToSurface(getHolder());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The spacing depends on the view height, so it is recomputed before every redraw after a
		// size change.
		computeSteps();
		drawToSurface(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Draws text in a labelWidth by labelHeight box at the top edge of the given column and
	 * centres it inside the background drawable's padded content area. Subtracting the mean of
	 * ascent (negative) and descent from py places the baseline so the glyphs sit vertically
	 * centred.
	 */
	private void drawSliderLabel(Canvas canvas, String text, int sliderIndex) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelTextSize);
		paint.setColor(labelColor);
		Paint.FontMetrics fm = paint.getFontMetrics();

		float sliderWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();
		float cx = getPaddingLeft() + (sliderWidth * sliderIndex) + (sliderWidth / 2);
		float y = 0;
		float width = paint.measureText(text);

		Paint pp1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		pp1.setTextSize(labelTextSize);
		pp1.setColor(Color.rgb(127, 126, 126));

		Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
		pp.setTextSize(labelTextSize);
		pp.setColor(Color.rgb(78, 76, 76));

		// Draw the background
		float nLeft = cx - (labelWidth / 2);
		float nRight = nLeft + labelWidth;
		float nTop = y + labelHeight;

		float midx = (nRight + nLeft) / 2;
		float midy = y;
		Rect o = new Rect((int) nLeft, (int) midy, (int) nRight, (int) nTop);
		labelBackgroundDrawable.setBounds(o);
		labelBackgroundDrawable.draw(canvas);

		// Find the drawn background padding
		Rect padding = new Rect();
		labelBackgroundDrawable.getPadding(padding);

		// Find the center of the area we didn't put padding on
		float pwidth = labelWidth - padding.left - padding.right;
		float pheight = labelHeight - padding.top - padding.bottom;
		float px = (nLeft + padding.left) + pwidth / 2;
		float py = (midy + padding.top) + pheight / 2;

		// center our text depending on our measurements
		px -= width / 2;
		py -= (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, px, py, paint);
	}

	/**
	 * Right-aligns the text so it ends at x equal to labelMargin and centres it vertically on
	 * side.y; side.x plays no part in placement.
	 */
	private void drawValueLabel(Canvas canvas, String text, Point side) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(valueTextSize);
		paint.setColor(valueColor);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float width = paint.measureText(text);
		float sliderWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();
		float left = labelMargin;

		// right-align the text at the label margin
		left -= width;

		float cy = side.y;
		float x = left;
		float y = cy - ((fm.descent + fm.ascent) / 2);

		canvas.drawText(text, x, y, paint);

	}

	private void drawToSurface(SurfaceHolder holder) {
		// lockCanvas gives null while no surface exists; the frame is then skipped, and
		// surfaceChanged draws once the surface is ready.
		Canvas c = holder.lockCanvas();
		if (c != null) {
			drawContent(c);
			holder.unlockCanvasAndPost(c);
		}
	}

	class KnobState {
		int index;
		boolean selected;
	}

	/**
	 * One entry per column: index is the marker row counted from the top, and selected is true
	 * while that column is being dragged.
	 */
	KnobState[] knobStates;

	/**
	 * Usable height is the inner height minus both margins and one knob height, split into
	 * stepCount - 1 gaps. Example: height 200 with no padding, margins of 16 and knobHeight 16
	 * leave 152, so 9 steps lie 19 pixels apart. Before layout the height is 0 and the result is
	 * negative; with more than one step the spacing is then clamped to 0.
	 */
	private void computeSteps() {
		if (sliders != null && sliders.size() > 0) {
			stepCount = sliders.get(0).stepCount;
			float bottom = getHeight() - getPaddingTop() - getPaddingBottom();
			float boundWidth = bottom - topMargin - bottomMargin - knobHeight;
			if (boundWidth != 0) {
				if (stepCount <= 1) {
					stepSpacing = boundWidth;
				} else {
					stepSpacing = (boundWidth / (stepCount - 1));
					if (stepSpacing < 0) {
						stepSpacing = 0;
					}
				}
			} else {
				stepSpacing = boundWidth;
			}
		} else {
			stepCount = 0;
			stepSpacing = 0;
		}
	}

	private void drawContent(Canvas canvas) {
		if (canvas != null) {
			// Erases the whole surface to transparent so nothing from the previous frame remains
			// under the new drawing.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (sliders != null && sliders.size() > 0) {
				drawKnobs(canvas);
				drawTracks(canvas);
				
				 // Markers, the drag label and the indicator appear only after knobVisible is set.
				 if (knobVisible) {
					drawDeltaLabel(canvas);
					drawIndicator(canvas);
					drawMarkers(canvas);
				}
				 
			}
		}
	}

	private void drawKnobs(Canvas canvas) {
		float width = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();
		for (int i = 0; i < sliders.size(); ++i) {
			float cx = getPaddingLeft() + (i * width) + (width / 2);
			float top = getPaddingTop();
			float bottom = getHeight() - getPaddingTop() - getPaddingBottom();

			// Each knob drawable covers its column from the top margin down to the bottom margin;
			// the part that moves is the marker drawn by drawMarkers.
			Rect r = new Rect((int) (cx - knobWidth / 2), (int) (top + topMargin), (int) (cx + knobWidth / 2),
					(int) (top + topMargin + (bottom - topMargin - bottomMargin)));

			if (knobStates[i].selected) {
				knobSelectedDrawable.setBounds(r);
				knobSelectedDrawable.draw(canvas);
			} else {
				knobDrawable.setBounds(r);
				knobDrawable.draw(canvas);
			}
		}
	}

	private void drawIndicator(Canvas canvas) {
		if (indicatorVisible) {
			// Draw the indicator line at the last touched position
			Rect r = new Rect();

			float cy = positionToY(stepCount - 1 - lastPosition);
			r = new Rect(getPaddingLeft() + 0, (int) (cy - (indicatorHeight / 2f)), getWidth() - getPaddingRight(),
					(int) (cy + (indicatorHeight / 2f)));
			indicatorDrawable.setBounds(r);
			indicatorDrawable.draw(canvas);
		}
	}

	private void drawDeltaLabel(Canvas canvas) {
		if (dragging) {
			// The offset equals the value position minus stepCount / 2, the same scale as the
			// track labels. Example: 9 steps with the marker in row 2 give 8 - 2 - 4 = +2.
			int mid_index = stepCount / 2;
			int offset = 0;
			for (int i = 0; i < knobStates.length; ++i) {
				if (knobStates[i].selected) {
					offset = stepCount - 1 - knobStates[i].index - mid_index;
					String label;
					if (offset > 0) {
						label = "+" + String.valueOf(offset);
					} else if (offset == 0) {
						label = String.valueOf(offset);
					} else {
						label = "-" + String.valueOf(Math.abs(offset));
					}
					drawSliderLabel(canvas, label, i);
					break;
				}
			}
		}
	}

	/**
	 * A marker is bright for the selected column, or for every column while nothing is selected
	 * and no finger is down; otherwise it is dimmed.
	 */
	private void drawMarkers(Canvas canvas) {
		float width = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();
		boolean selected = false;
		for (KnobState s : knobStates) {
			if (s.selected) {
				selected = true;
				break;
			}
		}

		for (int i = 0; i < knobStates.length; ++i) {
			int index = knobStates[i].index;
			float cx = getPaddingLeft() + (i * width) + (width / 2);
			float middleY = positionToY(index);
			Rect r = new Rect((int) (cx - markerWidth / 2), (int) (middleY - knobHeight / 2), (int) (cx + markerWidth
					/ 2), (int) (middleY + knobHeight / 2));

			if (knobStates[i].selected) {
				markerDrawable.setBounds(r);
				markerDrawable.draw(canvas);
			} else if (!selected && !pressed) {
				markerDrawable.setBounds(r);
				markerDrawable.draw(canvas);
			} else {
				markerDimDrawable.setBounds(r);
				markerDimDrawable.draw(canvas);
			}
		}
	}

	protected void drawTracks(Canvas canvas) {

		float width = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();

		// Row 0, the last row and, with an odd step count, the exact middle row use the active
		// line; an even count has no middle row, so -1 matches no y.
		int middleIndex = stepCount / 2;
		boolean isEven = stepCount % 2 == 0;
		if (isEven) {
			middleIndex = -1;
		}

		// Segments join neighbouring column centres, so n sliders give n - 1 segments, and a
		// single slider draws no tracks and no value labels.
		for (int trackIndex = 0; trackIndex < sliders.size() - 1; ++trackIndex) {
			float startx = (int) (getPaddingLeft() + (trackIndex * width) + (width / 2) + horizontalInset);
			float endx = (int) (getPaddingLeft() + ((trackIndex + 1) * width) + (width / 2) - horizontalInset);

			for (int y = 0; y < stepCount; ++y) {
				float middleY = positionToY(y);
				// Adding 0.5 before the int cast rounds the track edges to the nearest pixel.
				Rect r = new Rect((int) startx, (int) (middleY - (((float) trackThickness / 2)) + 0.5f), (int) endx,
						(int) (middleY + (((float) trackThickness / 2)) + 0.5f));
				if (y == 0 || y == stepCount - 1 || middleIndex == y) {
					lineActiveDrawable.setBounds(r);
					lineActiveDrawable.draw(canvas);

					// Value labels are drawn once, beside the first segment. Example: 9 steps
					// label the top row +4, the middle row 0 and the bottom row -4.
					if (trackIndex == 0) {
						Point p = new Point();
						p.x = (int) (startx - horizontalInset - width / 2);
						p.y = (int) middleY;
						if (y == 0) {
							drawValueLabel(canvas, "+" + String.valueOf(stepCount - 1 - stepCount / 2), p);
						} else if (middleIndex == y) {
							drawValueLabel(canvas, "0", p);
						} else if (y == stepCount - 1) {
							drawValueLabel(canvas, "-" + String.valueOf(stepCount / 2), p);
						}
					}

				} else {
					lineDrawable.setBounds(r);
					lineDrawable.draw(canvas);
				}
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// First pass: tracks the press state and the horizontal speed for the whole gesture before
		// any column is hit-tested.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			if (velocityTracker == null) {

				velocityTracker = VelocityTracker.obtain();

			}
			velocityTracker.addMovement(ev);

			break;
		case MotionEvent.ACTION_MOVE:
			
			
			pressed = true;
			if (velocityTracker == null) {

				velocityTracker = VelocityTracker.obtain();
			}

			velocityTracker.addMovement(ev);
			// Velocity in pixels per 500 milliseconds
			velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);

			float thresholdVelocity = 50;
			float xVelocity = velocityTracker.getXVelocity();
			// More than two consecutive fast moves hide the indicator; one slow move shows it
			// again and restarts the count.
			if (Math.abs(xVelocity) > thresholdVelocity) {
				flingCount++;
				if (flingCount > 2) {
					indicatorVisible = false;
				}
			} else {
				flingCount = 0;
				indicatorVisible = true;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
				flingCount = 0;
			}

			break;

		default:
			break;
		}
		
		final int pad = 20;
		try {
			// Integer division: a 301-pixel inner width with 3 sliders gives 100-pixel columns.
			final int track_width = sliders.isEmpty() ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight()) / sliders.size();

			for (int i = 0; i < sliders.size(); i++) {

				final float knobAreaCenterX = getPaddingLeft() + (track_width * i) + (track_width / 2f);

				// The hit box is the column centre plus or minus half of touchWidth and 20 more
				// pixels, with the vertical track area also widened by 20 pixels; a touch outside
				// every box falls through to the final switch.
				final float knobAreaMinX = knobAreaCenterX - (touchWidth / 2f) - pad;
				final float knobAreaMaxX = knobAreaCenterX + (touchWidth / 2f) + pad;

				final float y = getPaddingTop() + topMargin;
				final float knobAreaMinY = y - pad;
				final float knobAreaMaxY = getHeight() - getPaddingBottom() - topMargin + pad;

				float kemeY = (float) ev.getY();

				if (ev.getX() < knobAreaMinX || ev.getX() >= knobAreaMaxX || ev.getY() < knobAreaMinY || (ev.getY() >= knobAreaMaxY)) {
					continue;
				}

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					if (flingCount >= 2) {
						indicatorVisible = false;
					} else {
						indicatorVisible = true;
					}
					
					// Only the touched column stays selected; the row search below also moves its
					// marker.
					clearKnobSelection();
					dragging = true;
					int height = getHeight();
					float fy = ev.getY();
					if (stepCount > 0) {
						int pos = -1;
						int a = 0;
						// Row a takes touches in (pyi - stepSpacing, pyi], pyi being the centre
						// where the row is drawn. The first row reaches up to -pad and the last
						// row down past the bottom edge, so touches just beyond the rows map to
						// the end rows. Example: top at 16, knobHeight 16 and spacing 19 put y 30
						// in row 1 and y 5 in row 0.
						for (a = 0; a < stepCount; ++a) {
							float pyi = positionToY(a);
							float pyi_next = pyi - (stepSpacing);
							if (a == stepCount - 1) {
								pyi = getBottom() + pad;
							}
							if (a == 0) {
								pyi_next = -pad;
							}
							if (pyi_next < fy && pyi >= fy) {

								// Rows count from the top while reported positions count from the
								// bottom, so row 0 of 9 reports position 8.
								pos = stepCount - 1 - a;

								knobStates[i].selected = true;
								knobStates[i].index = a;
								break;
							}
						}
						// No row matched. Returning false for ACTION_DOWN means the view gets no
						// further events of that gesture.
						if (a >= stepCount) {
							// Touch was outside of group of sliders
							dragging = false;
							return false;
						}
						if (pos < 0) {
							pos = 0;
						} else if (pos >= stepCount) {
							pos = stepCount - 1;
						}

						// A new position or column is reported through onValueChanged. A fresh
						// touch-down on the value already reported for the same column calls
						// onValueSelected instead, and an unchanged move reports nothing.
						if (lastPosition != pos || lastSliderIndex != i) {
							if (valueListener != null) {
								valueListener.onValueChanged(i, pos);
								
							}
						} else {
							if (valueListener != null) {
								if (ev.getAction() == MotionEvent.ACTION_DOWN) {
									valueListener.onValueSelected(i, pos);
								}
							}
						}
						int oldPos = lastPosition;
						int oldSlide = lastSliderIndex;

						lastPosition = pos;
						lastSliderIndex = i;
					} else {
						break;
					}
					
					SurfaceHolder holder = getHolder();
					drawToSurface(holder);
					// The first column whose box contains the touch handles it, and the remaining
					// columns are not checked.
					return true;

				}
				// A release inside a column only clears and redraws here; the loop goes on and the
				// final switch repeats the clearing.
				case MotionEvent.ACTION_UP: {
					dragging = false;
					indicatorVisible = false;
					clearKnobSelection();
					SurfaceHolder holder = getHolder();
					drawToSurface(holder);
					break;
				}
				}

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Reached when no column handled the event. A release always ends the drag, and any other
		// event outside all columns drops a drag started earlier. Both paths redraw and return
		// true, so the view keeps receiving the gesture.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP: {
			indicatorVisible = false;
			dragging = false;
			clearKnobSelection();
			SurfaceHolder holder = getHolder();
			drawToSurface(holder);
			return true;
		}

		default:
			if (dragging) {

				dragging = false;
				clearKnobSelection();
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					indicatorVisible = false;
					break;
				}
				SurfaceHolder holder = getHolder();
				drawToSurface(holder);
				return true;
			} else {

				SurfaceHolder holder = getHolder();
				drawToSurface(holder);
				return true;
			}
		}
	}

	/**
	 * Gates the markers, the indicator and the delta label in drawContent; setKnobVisibility
	 * changes it without redrawing, so the change shows at the next draw.
	 */
	private boolean knobVisible = false;

	public void setKnobVisibility(boolean theKnobVisibility) {
		knobVisible = theKnobVisibility;
	}
}
