/*
 * Routes action bar work for a support fragment activity. Below Honeycomb, menu invalidation, menu
 * preparation and progress calls go to the delegate from ActionBarDelegate.create. On Honeycomb or
 * higher these calls go to the platform instead. Lifecycle, title and inflater calls reach the
 * delegate on every level. The delegate is built during construction, so it exists before onCreate
 * runs.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Fragment activity that hands its action bar work to an {@link ActionBarDelegate}
 * on devices lower than Honeycomb.
 * @see android.app.ActionBar
 */
public abstract class ActionBarFragmentActivity extends android.support.v4.a.i 
{
	
	/**
	 * The handler that manages all the details of the ActionBar from within this activity.
	 */
	final ActionBarDelegate delegate = ActionBarDelegate.create( this );
	
    public void setIndeterminateProgress( boolean indeterminate ) 
    {
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    		this.setProgressBarIndeterminate( indeterminate );
    	else 
    		this.delegate.setProgressBarIndeterminate( indeterminate );
    }
	
    @Override
	public void d()
	{	
	    // Below Honeycomb the delegate invalidates first; the superclass d() then runs on every
	    // level.
	    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
	    	this.delegate.invalidateOptionsMenu();
		    
	    super.d();
	    
	}

    @Override
    public MenuInflater getMenuInflater()
    {
    	return this.delegate.wrapMenuInflater( super.getMenuInflater() );
    }
    
    @Override
    public void invalidateOptionsMenu()
    {
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    		super.invalidateOptionsMenu();
    	else this.delegate.invalidateOptionsMenu();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
    	// The delegate sees the saved state before the superclass onCreate handles it.
    	this.delegate.onCreate( savedInstanceState );
    	
    	super.onCreate( savedInstanceState );
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) 
    {
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onPostCreate( Bundle savedInstanceState ) 
    {
    	// Here the delegate runs before the superclass onPostCreate, the reverse of the preference
    	// activity's order.
    	this.delegate.onPostCreate( savedInstanceState );
    	
    	super.onPostCreate( savedInstanceState );    	
    }
    
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
    	// Below Honeycomb the superclass is bypassed, so the delegate's result alone decides
    	// whether the menu shows. The base delegate returns true.
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )		
    		return super.onPrepareOptionsMenu( menu );
    	else return this.delegate.onPrepareOptionsMenu( menu );
    	
    }
    
    @Override
    public boolean onPreparePanel( int featureId, View view, Menu menu )
    {
    	return super.onPreparePanel( featureId, view, menu );
    }
    
    @Override
	protected void onTitleChanged( CharSequence title, int color )
	{
		// The delegate gets the title before the superclass applies it.
		this.delegate.onTitleChanged( title, color );
		super.onTitleChanged( title, color );
	}
	
    public ActionBarCore getSupportActionBar()
    {
    	return this.delegate.getActionBarImpl();
    }
    
}
