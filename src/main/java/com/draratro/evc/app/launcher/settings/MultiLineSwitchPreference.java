/*
 * A SwitchPreference whose title is allowed to wrap over several lines instead of staying on one
 * line, applied each time the row is bound.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineSwitchPreference extends SwitchPreference {

    public MultiLineSwitchPreference(Context context) {
        super(context);
    }

    public MultiLineSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Assumes the bound layout has a view with android.R.id.title; the calls below would fail
        // if it returned null.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setMaxLines(100);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(false);
    }
}
