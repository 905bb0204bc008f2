/*
 * Wraps an int array as a BaseValue; the array is stored and returned as the same reference,
 * without copying.
 */
package com.draratro.evc.app.launcher;

public class ArrayHolder extends BaseValue {
    int[] values;

    public ArrayHolder(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return this.values;
    }
}
