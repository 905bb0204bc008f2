package com.draratro.evc.app.launcher.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that reports its layout and size changes to an
 * {@link OnSizeChangeListener}.
 *
 * @see OnSizeChangeListener
 * @see android.widget.LinearLayout
 */
public class ActionBarCompatLinearLayout extends LinearLayout
{

	/**
     * Listener that is notified of the onLayout() and onSizeChanged() events.
     */
    interface OnSizeChangeListener
    {
    	
        /**
         * Notifies the implementer that the size of the view has changed.
         * @param w The new width.
         * @param h The new height.
         * @param oldw The old width.
         * @param oldh The old height.
         */
        public void onSizeChanged( int w, int h, int oldw, int oldh );
        
        /**
         * Notifies the implementer that the view has been laid out.
         * @param changed Whether the bounds changed on that onLayout() event.
         * @param left The left value.
         * @param top The top value.
         * @param right The right value.
         * @param bottom The bottom value.
         */
        public void onLayout( boolean changed, int left, int top, int right, int bottom );
        
    }
	
    /**
     * @param context The execution context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
	public ActionBarCompatLinearLayout( Context context, AttributeSet attrs )
	{
		// Constructor used when the view is inflated from XML.
		super( context, attrs );
	}

	public ActionBarCompatLinearLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@SuppressWarnings( "unused" )
	public ActionBarCompatLinearLayout( Context context )
	{
		super( context );
	}
	
	/**
     * Observer to whom this view reports layout and size changes.
     * 
     * @see #setOnSizeChangeListener(OnSizeChangeListener)
     */
    OnSizeChangeListener listener;

	@Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
		// The base layout runs first, so the listener sees the children already positioned.
		super.onLayout( changed, left, top, right, bottom );
		
        // The listener is optional; with none set, layout and size changes are not reported.
        if ( this.listener != null ){
            this.listener.onLayout(changed, left, top, right, bottom);
        }
        
    }
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		// The same order holds here: the base size change is applied before the listener is told.
		super.onSizeChanged( w, h, oldw, oldh );
		
		if (this.listener != null) {
			this.listener.onSizeChanged(w, h, oldw, oldh);
		}
		
	}
	
    /**
     * Sets the observer that is notified of layout and size changes.
     * @param listener The observer to be used for notifications.
     * @see #onSizeChanged(int, int, int, int)
     */
    public void setOnSizeChangeListener( OnSizeChangeListener listener )
    {
        // Only one listener is kept. A new call replaces the previous one, and null stops the
        // reports.
        this.listener = listener;
    }

	
}
