/*
 * Empty common base type; IndexTable and LevelSetting2 extend it.
 */
package com.draratro.evc.app.launcher;

public class SettingBase {
}
