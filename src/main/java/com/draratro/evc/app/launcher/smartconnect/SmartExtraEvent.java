/*
 * Public fields with no logic. The Parcel constructor reads all fourteen fields in the exact order
 * and types that writeToParcel writes them. readStatus travels as 1 or 0. Strings may be null,
 * since writeString and readString carry null through.
 */
package com.draratro.evc.app.launcher.smartconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification event of a smart-connect source, with the extension's icon, name and notice
 * type added by SmartConnectService; broadcast in ACTION_UPDATE_SMARTEXTRA_EVENT and read aloud
 * by ReadListFragment.
 */
public class SmartExtraEvent implements Parcelable {

    public int sourceId;

    public String message;

    public long publishedTime;

    public String title;

    public int personal;

    public String geoData;

    public String displayName;

    public String contactsReference;

    public String profileImageUri;

    public String friendKey;

    public boolean readStatus;

    public String extensionIcon;

    public String extensionName;

    public int noticeType;

    /**
     * Fields are public and filled directly, so this constructor sets nothing: ints and longs
     * start at 0, strings at null and readStatus at false.
     */
    public SmartExtraEvent() {
    }

    /**
     * Reads in the write order of writeToParcel; a field added to one must go into the other at
     * the same position.
     */
    private SmartExtraEvent(Parcel in) {
        sourceId = in.readInt();
        message = in.readString();
        publishedTime = in.readLong();
        title = in.readString();
        personal = in.readInt();
        geoData = in.readString();
        displayName = in.readString();
        contactsReference = in.readString();
        profileImageUri = in.readString();
        friendKey = in.readString();
        // Any non-zero int reads back as true.
        readStatus = in.readInt() != 0;
        extensionIcon = in.readString();
        extensionName = in.readString();
        noticeType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sourceId);
        out.writeString(message);
        out.writeLong(publishedTime);
        out.writeString(title);
        out.writeInt(personal);
        out.writeString(geoData);
        out.writeString(displayName);
        out.writeString(contactsReference);
        out.writeString(profileImageUri);
        out.writeString(friendKey);
        out.writeInt(readStatus ? 1 : 0);
        out.writeString(extensionIcon);
        out.writeString(extensionName);
        out.writeInt(noticeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the Creator through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<SmartExtraEvent> CREATOR = new Parcelable.Creator<SmartExtraEvent>() {
        public SmartExtraEvent createFromParcel(Parcel in) {
            return new SmartExtraEvent(in);
        }

        public SmartExtraEvent[] newArray(int size) {
            // The elements are all null until filled.
            return new SmartExtraEvent[size];
        }
    };
}
