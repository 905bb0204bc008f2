/*
 * Declares access to a ChannelReport by index, a ProgressSetting state, an Integer identifier, a
 * LevelSetting handler and StateEventHandler registration.
 */
package com.draratro.evc.app.launcher;

public interface ItemController {
    ChannelReport getItem(int i);

    void addListener(StateEventHandler stateEventHandler);

    void removeListener(StateEventHandler stateEventHandler);

    Integer getIdentifier();

    void setHandler(LevelSetting channelHandler);

    ProgressSetting getState();
}
