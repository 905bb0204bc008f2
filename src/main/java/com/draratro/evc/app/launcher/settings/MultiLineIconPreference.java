package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Preference in which the title part is allowed for
 * multiple lines display and the icon can be displayed.
 */
public class MultiLineIconPreference extends PreferenceTitleMultiLine {

    /**
     * Read only below Honeycomb, where the platform Preference has no setIcon().
     */
    private Drawable icon;

    public MultiLineIconPreference(Context context) {
        super(context);
    }


    public void setIconDrawable(Drawable icon) {
        // From Honeycomb on the platform icon is used. Before that the drawable is applied only in
        // onCreateView(), so it must be set before the view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setIcon(icon);
        } else {
            this.icon = icon;
        }
    }

    /**
     * Standard android. method
     * Before Honeycomb the stored icon is set on the icon view.
     * @see Preference#onCreateView(android.view.ViewGroup)
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        ViewGroup viewgroup; 
        viewgroup = (ViewGroup)super.onCreateView(parent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ImageView image = (ImageView)viewgroup.findViewById(android.R.id.icon);
            if (null != image) {
                image.setImageDrawable(icon);
            }
        }
        return viewgroup;
    }
}
