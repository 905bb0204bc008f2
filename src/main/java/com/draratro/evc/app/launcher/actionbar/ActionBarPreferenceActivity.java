/*
 * Gives a PreferenceActivity the same action bar routing as the fragment activity. A delegate from
 * ActionBarDelegate.create receives lifecycle, title and inflater calls on every level. Below
 * Honeycomb it also receives menu invalidation, menu preparation and focus gains. On Honeycomb or
 * higher those version-checked calls go to the platform instead.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class ActionBarPreferenceActivity extends PreferenceActivity 
{
	
	/**
	 * The handler that manages all the details of the ActionBar from within this activity.
	 */
	final ActionBarDelegate delegate = ActionBarDelegate.create( this );
	
	public ActionBarCore getSupportActionBar()
	{
		return this.delegate.getActionBarImpl();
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
		// Unlike the fragment activity, the superclass finishes onPostCreate before the delegate
		// runs.
		super.onPostCreate( savedInstanceState ); 
		
		this.delegate.onPostCreate( savedInstanceState );
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Below Honeycomb the delegate's boolean replaces the superclass result.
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
		this.delegate.onTitleChanged( title, color );
		super.onTitleChanged( title, color );
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		// Only a gain of focus below Honeycomb reaches the delegate. A loss of focus, or any
		// change on newer levels, goes straight to the superclass.
		if ( hasFocus && ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) )
			this.delegate.onWindowFocus();
		super.onWindowFocusChanged( hasFocus );
	}
	
}
