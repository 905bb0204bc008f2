/*
 * Adds an int limit to ValueBase; it is 0x7f (127) until setLimit stores another value.
 */
package com.draratro.evc.app.launcher;

public class RangeSetting extends ValueBase {
	private int limit;

	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public RangeSetting()
	{
		limit = 0x7f;
	}
}
