/*
 * A dialog preference whose title text may wrap instead of being cut to one line. onBindView lets
 * the base class bind the row first, then finds the title by android.R.id.title and turns
 * single-line mode off, with an end ellipsis for text that still overflows.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineDialogPreference extends DialogPreference {

    public MultiLineDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row layout must hold a TextView with android.R.id.title, or this cast and the calls
        // after it fail.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setMaxLines(100);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(false);
    }
}
