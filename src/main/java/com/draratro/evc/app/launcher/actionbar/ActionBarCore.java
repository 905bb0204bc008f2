package com.draratro.evc.app.launcher.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Base class for a class that emulates the functionality of the native API {@link android.app.ActionBar}.
 * 
 * @see ActionBarDelegate
 */
public abstract class ActionBarCore
{
		
    public abstract void setBackgroundColor( int color );
    
    abstract public void setBackgroundDrawable( Drawable background );
    
    public abstract void hide();
    
    public abstract void show();
    
	
	/**
	 * Specifies whether the default home
	 * behavior of the app is enabled or not.
	 */
	public abstract void setHomeEnabled( boolean enabled );

    public abstract boolean isShowing();

    
    /**
     * The volume screens look up the title text view inside this custom view.
     */
    public abstract View getCustomView();

}
