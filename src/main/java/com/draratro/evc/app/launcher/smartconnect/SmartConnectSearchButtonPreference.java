/*
 * A preference whose layout carries a button. A tap on that button is forwarded to the
 * preference's OnPreferenceClickListener, with this preference as the argument. All three
 * constructors apply the same layout, so creation from XML and from code behave alike.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.evc.app.launcher.R;

public class SmartConnectSearchButtonPreference extends Preference {

    public SmartConnectSearchButtonPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public SmartConnectSearchButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public SmartConnectSearchButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout( context );
    }

    void initLayout(Context context) {
        setLayoutResource(R.layout.smartconnect_preference_button);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The button must exist in smartconnect_preference_button, since the lookup result is used
        // directly. The listener is fetched at click time, so one set after the view is created
        // still applies, and with none set the tap does nothing.
        View view = super.onCreateView(parent );
        Button button = (Button) view.findViewById( R.id.smartconnect_search_button_btn);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPreferenceClickListener l = getOnPreferenceClickListener();
                if (l!=null) {
                    l.onPreferenceClick( SmartConnectSearchButtonPreference.this );
                }
            }
        });
        return view;
    }
}
