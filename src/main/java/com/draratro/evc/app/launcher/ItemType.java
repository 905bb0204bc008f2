/*
 * Wraps one integer type code, fixed at construction, which getType and getCode both return
 * unchanged.
 */
package com.draratro.evc.app.launcher;

/**
 * One source or built-in item of the launcher list, named by its type code (see
 * ItemListRecord.parse and LauncherManager.rebuildItems for the codes).
 */
public class ItemType {
	private int type;

	public ItemType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getCode() {
		return type;
	}
}
