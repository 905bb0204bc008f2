/*
 * Mutable threshold holder that starts at 10; it is the type PlayerController.setThreshold()
 * takes.
 */
package com.draratro.evc.app.launcher;

public class ThresholdHolder {
    private int threshold;

    public ThresholdHolder() {
        this.threshold = 10;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
