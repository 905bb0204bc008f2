/*
 * Empty base type; IndexArray and IntervalSetting extend it, and it adds no fields.
 */
package com.draratro.evc.app.launcher;

public class BaseRecord {

	public BaseRecord() {
	}
}
