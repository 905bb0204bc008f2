/*
 * Mutable int holder extending BaseValue; value starts at 5 until setValue() changes it.
 */
package com.draratro.evc.app.launcher;

public class IntValue extends BaseValue {
    int value = 5;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
