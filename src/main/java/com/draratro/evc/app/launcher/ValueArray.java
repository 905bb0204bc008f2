/*
 * Holds an int array as a ValueBase; StateEncoder.toValueArray may pass null.
 */
package com.draratro.evc.app.launcher;

public class ValueArray extends ValueBase {

	private int[] values;

	public ValueArray(int[] src)
	{
		values = src;
	}

	public int[] getValues() {
		return values;
	}
}
