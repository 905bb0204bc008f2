/*
 * Supplies the action bar helper for each activity. create picks a subclass by SDK level, and the
 * host activities forward lifecycle, menu and title calls to it. Every base method here does
 * nothing or hands its input back unchanged, so a subclass overrides only the calls it needs.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarDelegate
{
	protected Activity activity;
	
	protected ActionBarDelegate( Activity activity )
	{
		this.activity = activity;
	}
	
	/**
	 * Creates the delegate that fits the running SDK level.
	 * @param activity The activity to be served.
	 * @return The delegate for the activity.
	 */
	public static ActionBarDelegate create( Activity activity )
    {
        // SDK 10 gives the compat helper, SDK 12 or 13 the native helper, and SDK 14 or higher the
        // legacy native helper.
        final int sdk = Build.VERSION.SDK_INT;
        if ( sdk < Build.VERSION_CODES.HONEYCOMB )         return new CompatActionBarHelper( activity );
        if ( sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return new NativeActionBarHelper( activity );
        else                                               return new LegacyNativeActionBarHelper( activity );
    }

	public ActionBarCore getActionBarImpl()
	{
		// Unless a subclass overrides this, getSupportActionBar in the activities returns null.
		return null;
	}
	
    public MenuInflater wrapMenuInflater( MenuInflater inflater )
    {
    	return inflater;
    }
	
    public void onPostCreate( Bundle savedInstanceState )
    {
    	;
    }
	
    protected void onTitleChanged( CharSequence title, int color )
    {
    	;
    }
    
	public void setProgressBarIndeterminate( boolean indeterminate )
	{
		;
	}
	
	public void onWindowFocus()
	{
		;
	}
	
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		return true;		
	}

	public void onCreate( Bundle savedInstanceState )
	{
		;
	}
	
	public void invalidateOptionsMenu()
	{
		;
	}
	
}
