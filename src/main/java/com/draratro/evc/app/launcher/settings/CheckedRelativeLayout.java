/*
 * Makes a RelativeLayout row Checkable by forwarding the check state, set and toggle calls to its
 * descendant CheckedTextView with id android.R.id.text1. That lets list views that check their row
 * views drive that text view. The child is looked up again on every call. A row without that id
 * gets null and throws, and a view of another type throws ClassCastException.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

	public CheckedRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		CheckedTextView child = (CheckedTextView) this
				.findViewById(android.R.id.text1);
		return child.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		CheckedTextView child = (CheckedTextView) this
				.findViewById(android.R.id.text1);
		child.setChecked(checked);
	}

	@Override
	public void toggle() {
		CheckedTextView child = (CheckedTextView) this
				.findViewById(android.R.id.text1);
		child.toggle();

	}

}
