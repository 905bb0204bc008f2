/*
 * Mutable start and end pair, both -1 until set; SettingsState.toPosition() fills start from
 * positionX and end from positionY.
 */
package com.draratro.evc.app.launcher;

public class IndexPair {
    int start;
    int end;

    public IndexPair() {
        this.start = -1;
        this.end = -1;
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int n) {
        this.start = n;
    }

    public int getEnd() {
        return this.end;
    }

    public void setEnd(int n) {
        this.end = n;
    }
}
