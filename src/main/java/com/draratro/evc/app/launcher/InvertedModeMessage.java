/*
 * Carries a three-way mode for command 11 whose wire byte swaps 0 and 1. parse maps byte 0 to mode
 * 1 and byte 1 to mode 0, and serialize reverses the swap. Those two bytes survive a round trip,
 * while any other byte becomes 2.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class InvertedModeMessage extends CommandPacket {
    private int mode = 2;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void parse(byte[] array) {
        switch (array[5]) {
            case (byte) 0:
                setMode(1);
                return;
            case (byte) 1:
                setMode(0);
                return;
            default:
                setMode(2);
                return;
        }
    }

    public InvertedModeMessage() {
        this.command = 11;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        // Any mode other than 0 and 1, including a value passed to setMode, writes 2.
        switch (this.mode) {
            case 0:
                s.write(1);
                break;
            case 1:
                s.write(0);
                break;
            default:
                s.write(2);
                break;
        }
        return s;
    }
}
