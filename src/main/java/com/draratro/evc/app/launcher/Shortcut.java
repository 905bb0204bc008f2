/*
 * Holds one device entry: a key, which alone decides equality, a title, flags, a mode, a level,
 * optional section objects and a list of item types. setMode stores the given mode plus one, and
 * setItems reads that stored mode. setMode must therefore run before setItems for the item
 * substitutions and the extra items to apply. getItems returns the internal list itself, so
 * callers share it.
 */
package com.draratro.evc.app.launcher;

import java.util.ArrayList;
import java.util.Iterator;

public class Shortcut {

	class Section {
		int start = 0;
		int end = 0;
		boolean expanded = false;
		ArrayList<Label> entries = new ArrayList<Label>();
	}

	class Range {
		int start = 0;
		int end = 0;
	}	

	class Panel {
		int	x = 0;
		int y = 0;
		int span = 0;
		ArrayList<Label> entries = new ArrayList<Label>();
	}
	
	class Group {
		int count = 0;
		ArrayList<Label> entries = new ArrayList<Label>();
	}
	
	class Label {				
		private String value = new String();

		public Label(String text) { value = new String(text); }

		public String getValue() { return value; }

		public void setValue(String text) { value = new String(text); }

		@Override
		public boolean equals(Object o) { return value.equals(((Label)o).value); }		
	}

	private Section sectionA = null;
	private Panel sectionE = null;
	private Range sectionB = null;
	private Group sectionD = null;
	private int flags = 0;
	private String title = new String();
	private String key = new String();
	 
	private int mode = 0;
	private ArrayList<ItemType> items = new ArrayList<ItemType>();

	private int count = 0;
	private boolean visible = true;
	private boolean enabled = true;

	public int getFlags() {	return flags; }

	public void setFlags(int flags) { this.flags = flags; }

	public void setSectionA(Section section) {
		sectionA = section;
	}

	public void setSectionB(Range range) { 
		sectionB = range;
	}
	
	public void setSectionD(Group group) {
		sectionD = group;
	}

	public void setSectionE(Panel panel) {
		sectionE = panel;
	}

	public void setDeviceName(String text) {
		title = text;
	}
	
	public String getDeviceKey() { return key; }

	public void setAddress(String value) {	key = value; }

	// Copies the items, replacing some item types by mode-specific ones.
	public void setItems(ArrayList<ItemType> items) {
		// Clears first, so each call replaces the list. With mode 2, from setMode(1), item types 4
		// and 10 become 6 and 11; with mode 4, from setMode(3), type 12 becomes 13.
		this.items.clear();
		Iterator<ItemType> iterator = items.iterator();
		while (iterator.hasNext()) {
			ItemType nextItem = iterator.next();
			switch(nextItem.getType()) {
			case 4:
				if (mode == 2) {
					this.items.add(new ItemType(6));					
				} else {
					this.items.add(nextItem);
				}
				break;

			case 10:
				if (mode == 2) {
					this.items.add(new ItemType(11));					
				} else {
					this.items.add(nextItem);
				}
				break;

			case 12:
				if (mode == 4) {
					this.items.add(new ItemType(13));					
				} else {
					this.items.add(nextItem);
				}
				break;
				
			default:
				this.items.add(nextItem);
			}
		}
		
		// The test is strictly above 4096, matching isExtended. Flags 4097 in mode 1 append types
		// 112 and 113, while flags 4096, or any flags in mode 4, append nothing.
		if (flags > 4096 && mode != 4) {
			this.items.add(new ItemType(112));		
			this.items.add(new ItemType(113));
		}
	}
	
	public void setSecondFlag(boolean value) {
		this.enabled = value;		
	}
	
	public void setMode(int mode) {
		// Shifts inputs 0 to 4 up by one, so a stored mode of 0 means the input was outside that
		// range. For example setMode(3) stores 4, which getMode then returns.
		switch (mode) {
		case 0: 
			this.mode = 1; 
			break;
		case 1: 
			this.mode = 2; 
			break;
		case 2: 
			this.mode = 3; 
			break;
		case 3: 
			this.mode = 4; 
			break;
		case 4: 
			this.mode = 5; 
			break;
		default: 
			this.mode = 0;
		}
	}

	public void setFirstFlag(boolean value) {
		this.visible = value;
	}

	public int getMode() {
		return mode;
	}

	public void setLevel(int count) {
		this.count = count;		
	}

	public ArrayList<ItemType> getItems() {
		return items;
	}
	public int getLevel() {
		return count;		
	}
	
	@Override
	public boolean equals(Object o) {
		boolean rc = super.equals(o);
		// Two shortcuts are equal when their keys match, whatever their other fields. For objects
		// that are not Shortcuts the result falls back to identity.
		if (o instanceof Shortcut) {
			rc = (true == ((Shortcut)o).getDeviceKey().equals(key));
		}
		return rc;
	}

	public boolean isExtended() { return flags > 4096; }

	public Section getSectionA() {
		return sectionA;
	}

	public Panel getSectionE() {
		return sectionE;
	}

	public Range getSectionB() {
		return sectionB;
	}

	public Group getSectionD() {
		return sectionD;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}
}
