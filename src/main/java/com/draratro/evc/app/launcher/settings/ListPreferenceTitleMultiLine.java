/*
 * Extends ListPreference so that, each time its row is bound, the title view gets a line limit and
 * end ellipsis and has single-line mode turned off, letting long titles wrap.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ListPreferenceTitleMultiLine extends ListPreference {

	public ListPreferenceTitleMultiLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPreferenceTitleMultiLine(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The row layout must contain android.R.id.title, or the calls below throw on null.
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setMaxLines(100); // limit
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setSingleLine(false);
	}
}
