/*
 * Declares access to a ProgramInfo source and a ValueArray target, a RangeSetting handler and
 * ConfigEventHandler registration.
 */
package com.draratro.evc.app.launcher;

public interface SettingsHost {
    void addListener(ConfigEventHandler callback);

    void setHandler(RangeSetting callback);

    void removeListener(ConfigEventHandler callback);

    ProgramInfo getSource();

    ValueArray getTarget();
}
