/*
 * Holds a search type, 3 by default, and a text. The text is only returned as search text, or
 * counted as present, when the type is 2.
 */
package com.draratro.evc.app.launcher;

import android.text.TextUtils;

public class SearchState
{
	private String text = null;
	private int type = 3;

	public SearchState()
	{
		super();					
		text = new String();		
	}
	
	public int getType() { return(type); }

	public void setType(int type) { this.type = type; }

	public void setText(String text) { this.text = text; }				// set search text

	public String getText() { return(text); }


	public String getSearchText()
	{
		String rc = "";
		switch(type)
		{
		// Any other type gives an empty string, even when text has been set.
		case 2: rc = text; break;
		default:
		}
		return(rc);
	}

	public boolean hasSearchText()
	{
		boolean rc = false;
		switch(type)
		{
		case 2: rc = !TextUtils.isEmpty(text); break;
		default:
		}
		return(rc);
	}

	public boolean isTypeOne()
	{
		boolean rc = false;
		switch(type)
		{
		case 1: rc = true; break;
		default:
		}
		return(rc);
	}
}
