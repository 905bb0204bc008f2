package com.draratro.evc.app.launcher.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple class for running timer.
 *
 */
public class TickCounter implements Parcelable {

	private int id = 0;
	/**
	 * Counts scheduled intervals.
	 */
	private int count = 0;

	/**
	 * A timer of scheduled time.
	 */
	private int threshold = 0;

	/**
	 * Repeat flag.
	 */
	private boolean repeat = false;

	/**
	 * Constructor.
	 *
	 * @param id		Id of caller.
	 * @param time		Scheduled time in milliseconds.
	 * @param repeat	Repeats if true.
	 */
	public TickCounter(int id, int time, boolean repeat)
	{
		this.id = id;
		// The threshold is in scheduler ticks of 200 ms, rounded down: 1000 ms gives 5 and 350 ms
		// gives 1. Under 200 ms gives 0, which fires on the first tick.
		this.count = 0;
		/* 200 ms is the tick interval of TaskScheduler */
		this.threshold = time / 200;
		this.repeat = repeat;
	}

	/**
	 * Override method for implement that is scheduled time has come.
	 */
	public void onTrigger() {
	}

	/**
	 * Determines time has come and configures repeat if needed.<br>
	 * This method should be called by TaskScheduler periodically.
	 *
	 * @return True if time has come.
	 */
	public boolean tick() {
		boolean result = false;

		this.count++;
		// Fires on tick number threshold. Repeating counters reset and fire every threshold ticks.
		// Non-repeating ones keep returning true until they are removed.
		if (this.count >= this.threshold) {
			result = true;
			if (this.repeat) {
				this.count = 0;
			}
		}
		return result;
	}

	/**
	 * Gets id.
	 *
	 * @return Id.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Determines whether this task has expired.
	 *
	 * @return True if expired.
	 */
	public boolean isExpired() {
		boolean result = false;
		// Repeating counters never expire and must be removed with removeCounter.
		if (!this.repeat) {
			if (this.count >= this.threshold) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, count, threshold, then repeat. The Parcel constructor reads the same
		// order and the same array sizes.
		dest.writeIntArray(new int[]{ this.id, this.count, this.threshold });
        dest.writeBooleanArray(new boolean[] { this.repeat });
	}

	public static final Parcelable.Creator<TickCounter> CREATOR = new Parcelable.Creator<TickCounter>() {
		public TickCounter createFromParcel(Parcel in) {
			return new TickCounter(in);
		}

		public TickCounter[] newArray(final int size) {
			return new TickCounter[size];
		}
	};

	private TickCounter(Parcel in) {
        // Array lengths must match what writeToParcel wrote, or the read fails.
        int[] incolumn = new int[3];
        in.readIntArray(incolumn);
        this.id = incolumn[0];
        this.count = incolumn[1];
        this.threshold = incolumn[2];
        boolean[] inBoolColumn = new boolean[1];
        in.readBooleanArray(inBoolColumn);
        this.repeat = inBoolColumn[0];
    }
}
