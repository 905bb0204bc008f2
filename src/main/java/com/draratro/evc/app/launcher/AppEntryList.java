/*
 * Wraps an ordered list of AppEntry items so the whole list can pass through a Parcel in one
 * piece. Items keep their insertion order, and duplicates are allowed.
 */
package com.draratro.evc.app.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppEntryList implements Parcelable
{
	ArrayList<AppEntry> items = new ArrayList<AppEntry>();

    public static final Creator<AppEntryList> CREATOR = new Creator<AppEntryList>() {
        @Override
        public AppEntryList createFromParcel(Parcel input) {
            return new AppEntryList(input);
        }

        @Override
        public AppEntryList[] newArray(int size) {
            return new AppEntryList[size];
        }

    };

    public AppEntryList()
    {}

    private AppEntryList(Parcel input) {
        // Passing the AppEntry class loader lets readList rebuild each element through
        // AppEntry.CREATOR, matching the writeList call in writeToParcel.
        input.readList(items, AppEntry.class.getClassLoader());
    }
    
    public int getCount()
    {
    	return items.size();
    }
    
    public AppEntry getItem(int index)
    {
    	// Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
    	return items.get(index);
    }
    
    public void addItem(AppEntry item)
    {
    	items.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int i) {
        output.writeList(items);
    }
}
