/*
 * Holds an icon, a label and an enabled flag, and lets the entry cross a Parcel through CREATOR.
 * Only the label and the enabled flag are written and read back, so an entry rebuilt from a Parcel
 * has a null icon.
 */
package com.draratro.evc.app.launcher;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppEntry implements Parcelable
{
    private Drawable icon;
    private String label;
    private boolean enabled;

    public static final Creator<AppEntry> CREATOR = new Creator<AppEntry>() {
        @Override
        public AppEntry createFromParcel(Parcel input) {
            return new AppEntry(input);
        }

        @Override
        public AppEntry[] newArray(int size) {
            return new AppEntry[size];
        }

    };

    public AppEntry(Drawable icon, String label, boolean enabled)
    {
        this.icon = icon;
        this.label = label;
        this.enabled = enabled;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: first the label string, then a
     * one-element boolean array that holds enabled.
     */
    private AppEntry(Parcel input) {
        this.label = input.readString();
        boolean red[] = new boolean[1];
        input.readBooleanArray(red);
        this.enabled = red[0];
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int i) {
        output.writeString(label);
        // enabled is written as a one-element array because the Parcel constructor reads it back
        // in exactly that shape.
        boolean red[] = new boolean[1];
        red[0] = enabled;
        output.writeBooleanArray(red);
    }
}
