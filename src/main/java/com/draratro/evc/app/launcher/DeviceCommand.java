/*
 * Holds a command level, 127 by default, and a channel, and maps the channel's type to a state
 * code.
 */
package com.draratro.evc.app.launcher;

public class DeviceCommand {
    int level;
    SearchState channel;

    public String getChannelName() {
        return this.channel.getText();
    }

    DeviceCommand() {
        this.level = 127;
        this.channel = new SearchState();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChannel(SearchState channel) {
        this.channel = channel;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Type 1 gives 0, type 2 gives 1, and any other type gives 2. Case 2 is last, so its missing
     * break has no effect.
     */
    public int getChannelState() {
        int n2 = 2;
        switch (this.channel.getType()) {
            default: { break; }
            case 1: { n2 = 0; break; }
            case 2: { n2 = 1; }
        }
        return n2;
    }
}
