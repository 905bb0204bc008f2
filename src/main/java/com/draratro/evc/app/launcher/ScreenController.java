/*
 * Declares access to a SlotEntry by segment, VoiceConfig and IndexTable getters, a LevelSetting2
 * handler and ValueEventHandler registration.
 */
package com.draratro.evc.app.launcher;

public interface ScreenController {
    SlotEntry getItem(int segment);

    void addListener(ValueEventHandler callback);

    void setHandler(LevelSetting2 callback);

    void removeListener(ValueEventHandler callback);

    VoiceConfig getState();

    IndexTable getStatus();
}
