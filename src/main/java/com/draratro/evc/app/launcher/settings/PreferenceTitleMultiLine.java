/*
 * Extends Preference so that, on every bind, the title view gets a line limit and end ellipsis and
 * single-line mode is turned off, letting long titles wrap. The bound layout must contain
 * android.R.id.title, or the cast result is null and the calls throw.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PreferenceTitleMultiLine extends Preference {

	public PreferenceTitleMultiLine(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreferenceTitleMultiLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceTitleMultiLine(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setMaxLines(100); // limit
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setSingleLine(false);
	}
}
