/*
 * Carries a byte array and its length across Binder as a Parcelable. writeToParcel writes the
 * length and then the array, and CREATOR reads them back in the same order through readFromParcel.
 */
package com.draratro.evc.app.launcher.service;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class Payload implements Parcelable
{
    int length;
    /**
     * Stays null until setData or readFromParcel runs.
     */
    byte[] data = null;
    
    public static final Parcelable.Creator<Payload> CREATOR
    = new Parcelable.Creator<Payload>() {
        public Payload createFromParcel(Parcel p) {
            return new Payload(p);
        }

        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
    
    public Payload() {
        length = 0;
    }

    private Payload(Parcel src) {
        readFromParcel(src);
    }

    public void readFromParcel(Parcel src) {
        int len = src.readInt();
        // Rejects a negative length, or one larger than the bytes left in the parcel, before
        // allocating; the array is therefore never sized beyond the remaining parcel data.
        if (len < 0 || len > src.dataAvail()) {
            throw new BadParcelableException("Invalid payload length: " + len);
        }
        this.length = len;
        this.data = new byte[this.length];
        src.readByteArray(data);
    }

    /**
     * Copies the first len bytes, so later changes to the source array do not affect this payload.
     * A len larger than data.length throws ArrayIndexOutOfBoundsException.
     */
    public void setData(byte[] data, int len)
    {
        this.length = len;
        this.data = new byte[len];
        for(int i=0; i<len; ++i) {
            this.data[i] = data[i];
        }
    }
    
    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(length);
        dest.writeByteArray(data);
    }
}
