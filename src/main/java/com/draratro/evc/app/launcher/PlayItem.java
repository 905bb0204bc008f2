/*
 * A plain holder whose four values are replaced together by setValues. Before that call the label
 * and icon are null and isEnabled is false, so an unset item cannot be chosen.
 */
package com.draratro.evc.app.launcher;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PagedListFragment page: its label, icon, display type and whether it can be
 * chosen.
 */
public class PlayItem {
    private String label;
    private Drawable icon;
    private int type;
    private boolean enabled;

    public void setValues(String label, Drawable icon, int type, boolean enabled) {
        this.label = label;
        this.icon = icon;
        this.type = type;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
