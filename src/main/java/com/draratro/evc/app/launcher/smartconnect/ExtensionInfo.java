/*
 * A holder for one extension row. writeToParcel and the private Parcel constructor must list the
 * twelve fields in the same order with the same types, since a Parcel is read by position. A
 * mismatch shifts every later field. Null strings travel through writeString and readString as
 * null.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the LWM extension table, passed between screens as a Parcelable.
 */
public class ExtensionInfo implements Parcelable {

    long rowId;

    String title;

    String className;

    String alternateTitle;

    String iconLargeUri;

    String iconUri;

    String extensionIconUriBlackWhite;

    String extensionKey;

    int notificationApiVersion;

    String packageName;

    boolean enabled;

    boolean installed;

    /**
     * With no setters, only code in this package can fill the package-private fields.
     */
    public ExtensionInfo() {
    }

    /**
     * Reads in exactly the write order of writeToParcel; a new field must go into both at the same
     * position.
     */
    private ExtensionInfo(Parcel in) {
        rowId = in.readLong();
        title = in.readString();
        className = in.readString();
        alternateTitle = in.readString();
        iconLargeUri = in.readString();
        iconUri = in.readString();
        extensionIconUriBlackWhite = in.readString();
        extensionKey = in.readString();
        notificationApiVersion = in.readInt();
        packageName = in.readString();
        // Booleans travel as ints, and any non-zero int reads back as true.
        enabled = in.readInt() != 0;
        installed = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(rowId);
        out.writeString(title);
        out.writeString(className);
        out.writeString(alternateTitle);
        out.writeString(iconLargeUri);
        out.writeString(iconUri);
        out.writeString(extensionIconUriBlackWhite);
        out.writeString(extensionKey);
        out.writeInt(notificationApiVersion);
        out.writeString(packageName);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(installed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the Creator through this public static field named CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<ExtensionInfo> CREATOR = new Parcelable.Creator<ExtensionInfo>() {
        public ExtensionInfo createFromParcel(Parcel in) {
            return new ExtensionInfo(in);
        }

        public ExtensionInfo[] newArray(int size) {
            // The array's elements are all null until filled.
            return new ExtensionInfo[size];
        }
    };
}
