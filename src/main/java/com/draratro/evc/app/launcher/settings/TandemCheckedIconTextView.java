/*
 * A RelativeLayout made Checkable by delegating isChecked, setChecked and toggle to a child
 * CheckedTextView with id android.R.id.text1. The child is looked up on each call, so the layout
 * must contain a CheckedTextView with that id.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class TandemCheckedIconTextView extends RelativeLayout implements Checkable {

	public TandemCheckedIconTextView(Context context) {
		super(context);
	}

	public TandemCheckedIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TandemCheckedIconTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
	    return ((CheckedTextView)findViewById(android.R.id.text1)).isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
	    ((CheckedTextView)findViewById(android.R.id.text1)).setChecked(checked);
	}

	@Override
	public void toggle() {
	    ((CheckedTextView)findViewById(android.R.id.text1)).toggle();
	}
	
}
