/*
 * Plain holder for a type, count and label; type starts at 0x7F, count at 0 and label as an empty
 * string.
 */
package com.draratro.evc.app.launcher;

public class ListEntry {
	private int type = 0x7F;
	private int count = 0;
	private String label = "";

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getLabel() {
		return label;
	}
}
