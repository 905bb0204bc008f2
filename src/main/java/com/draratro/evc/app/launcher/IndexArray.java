/*
 * Wraps an int array as a BaseRecord, storing and returning it as given, even null.
 */
package com.draratro.evc.app.launcher;

public class IndexArray extends BaseRecord {

	int[] indexes;
	
	public IndexArray(int[] indexes) {
		this.indexes = indexes;
	}
	
	public int[] getIndexes() {
		return indexes;
	}
}
