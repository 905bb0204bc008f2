/*
 * Pairs a position number with one SearchState; ZoneState.buildSlot creates and fills these
 * entries.
 */
package com.draratro.evc.app.launcher;

public class SlotEntry {

	int position;
	SearchState slot;

	SlotEntry()
	{
		position = 0x06;
		slot = new SearchState();
	}

	public String getLabel()
	{
		return slot.getText();
	}

	public void setSlot(SearchState slot)
	{
		this.slot = slot;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return this.position;
	}

	/**
	 * Maps the slot's type: 1 gives 0, 2 gives 1, and anything else gives 2.
	 */
	public int getStatus()
	{
		switch(slot.getType()){
			case 1:
				return 0;
			case 2:
				return 1;
		}

		return 2;
	}
}
