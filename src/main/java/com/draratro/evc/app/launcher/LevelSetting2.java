/*
 * Holds one int value, which is 12 until setValue stores another, with no range check.
 */
package com.draratro.evc.app.launcher;

public class LevelSetting2 extends SettingBase{
	int value;
	
	public LevelSetting2()
	{
		value = 12;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}
}
