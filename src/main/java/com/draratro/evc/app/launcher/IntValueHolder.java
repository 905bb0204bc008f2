/*
 * Plain mutable int holder that starts at zero and validates nothing.
 */
package com.draratro.evc.app.launcher;

public class IntValueHolder {
    int value = 0;
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
}
