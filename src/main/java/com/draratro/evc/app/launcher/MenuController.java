/*
 * Declares access to a ChannelSummary by index, three typed getters, an IntervalSetting handler
 * and ModelEventHandler registration.
 */
package com.draratro.evc.app.launcher;

public interface MenuController {
    ChannelSummary getEntry(int i);

    void addListener(ModelEventHandler segmentHandler);

    void removeListener(ModelEventHandler segmentHandler);

    StateInfo getPrimary();

    CdStatusEvent getSecondary();

    IndexArray getTertiary();

    void setHandler(IntervalSetting summaryHandler);
}
