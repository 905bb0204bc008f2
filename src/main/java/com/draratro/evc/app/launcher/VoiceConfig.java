/*
 * Mutable holder for voice settings. Its defaults are mode 3, level 0, a 1000 ms timeout, count 0
 * and disabled, and its five prompt slots each start as a new SlotEntry rather than null. Nothing
 * is validated, so any int is accepted for mode, level, timeout or count.
 */
package com.draratro.evc.app.launcher;

public class VoiceConfig {
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setStartPrompt(SlotEntry entry) {
        this.startPrompt = entry;
    }
    public int getTimeoutMs() {
        return timeoutMs;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setStopPrompt(SlotEntry entry) {
        this.stopPrompt = entry;
    }
    public int getLevel() {
        return level;
    }
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
    public void setErrorPrompt(SlotEntry entry) {
        this.errorPrompt = entry;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setCancelPrompt(SlotEntry entry) {
        this.cancelPrompt = entry;
    }
    public void setIdlePrompt(SlotEntry entry) {
        this.idlePrompt = entry;
    }
    public boolean isEnabled() {
        return enabled;
    }
    int mode = 3;
    int level = 0;
    int timeoutMs = 1000;
    int count = 0;
    boolean enabled = false;
    /**
     * The prompt slots have setters but no getters in this class, so they can only be read by code
     * in the same package.
     */
    SlotEntry startPrompt = new SlotEntry();
    SlotEntry stopPrompt = new SlotEntry();
    SlotEntry errorPrompt = new SlotEntry();
    SlotEntry cancelPrompt = new SlotEntry();
    SlotEntry idlePrompt = new SlotEntry();
}
