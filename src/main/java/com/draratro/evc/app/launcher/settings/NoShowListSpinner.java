/*
 * A Spinner whose click never opens its own dropdown or dialog. Instead, performClick hands the
 * current adapter and prompt to a registered OnClickSpinnerListener, so the caller can show the
 * choices its own way.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class NoShowListSpinner extends Spinner {

    public NoShowListSpinner(Context context) {
        super(context);
    }

    public NoShowListSpinner(Context context, int mode) {
        super(context, mode);
    }

    public NoShowListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoShowListSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoShowListSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    interface OnClickSpinnerListener {
        public void onSpinnerClick(SpinnerAdapter adapter, CharSequence title);
    }

    /**
     * Null until setOnClickSpinnerListener is called.
     */
    private OnClickSpinnerListener clickListener;

    @Override
    public boolean performClick() {
        if (clickListener != null) {
            clickListener.onSpinnerClick(getAdapter(), getPrompt());
        }
        // True is returned even with no listener, so the click counts as consumed and nothing at
        // all is shown.
        return true;
    }

    public void setOnClickSpinnerListener(OnClickSpinnerListener listener) {
        clickListener = listener;
    }
}
