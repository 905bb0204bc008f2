/*
 * Parcels carry only the three texts, in track, album, artist order. An unparcelled object
 * therefore starts with no bitmap and artReady false, just like a copy. equals, copy and
 * parcelling all ignore the art, so two objects can match while holding different images.
 */
package com.draratro.evc.app.launcher;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Track, album and artist of the playing item, with the cover art found for them. A field is
 * present once set, the empty string included; reset clears all three.
 */
public class MetaData implements Parcelable {

	private String track = null;
	private String album = null;
	private String artist = null;
	private Bitmap artBitmap = null;
	/**
	 * True once a lookup has given its result, the bitmap or null for no image.
	 */
	private boolean artReady = false;

	public MetaData() {
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public boolean hasTrack() {
		return track != null;
	}

	public boolean hasAlbum() {
		return album != null;
	}

	public boolean hasArtist() {
		return artist != null;
	}

	public Bitmap getArtBitmap() {
		return artBitmap;
	}

	public void setArtBitmap(Bitmap artBitmap) {
		// Passing null still counts as a finished lookup: isArtReady turns true while getArtBitmap
		// stays null.
		this.artBitmap = artBitmap;
		this.artReady = true;
	}

	public boolean isArtReady() {
		return artReady;
	}

	/**
	 * Changes only the flag; the bitmap stays, so false with a bitmap set is possible.
	 */
	public void setArtReady(boolean artReady) {
		this.artReady = artReady;
	}

	/**
	 * The art and its flag are kept; recycle is the separate step that frees them.
	 */
	public void reset() {
		track = null;
		album = null;
		artist = null;
	}

	/**
	 * The texts only; the copy has no art yet.
	 */
	public MetaData copy() {
		MetaData copy = new MetaData();
		copy.track = track;
		copy.album = album;
		copy.artist = artist;
		return copy;
	}

	/**
	 * Frees the art bitmap.
	 */
	public void recycle() {
		if (artBitmap != null) {
			artBitmap.recycle();
		}
		// Cleared even when there was no bitmap, so the art must be set again before isArtReady is
		// true.
		artBitmap = null;
		artReady = false;
	}

	private static boolean same(String a, String b) {
		// Null matches only null, otherwise String.equals decides, so "" and null differ. This
		// fits hasTrack counting the empty string as present.
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Same track, album and artist; the art is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MetaData)) {
			return false;
		}
		MetaData other = (MetaData) o;
		return same(track, other.track) && same(album, other.album) && same(artist, other.artist);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel, since a Parcel is read by
		// position.
		dest.writeString(track);
		dest.writeString(album);
		dest.writeString(artist);
	}

	public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
		public MetaData createFromParcel(Parcel in) {
			MetaData data = new MetaData();
			data.track = in.readString();
			data.album = in.readString();
			data.artist = in.readString();
			return data;
		}

		public MetaData[] newArray(final int size) {
			return new MetaData[size];
		}
	};
}
