/*
 * Holds an int array as a SettingBase; ZoneState.toIndexTable may pass null.
 */
package com.draratro.evc.app.launcher;

public class IndexTable extends SettingBase{
 int[] values;

 public IndexTable(int[] src)
 {
  values = src;
 }

 public int[] getValues()
 {
  return values;
 }
}
