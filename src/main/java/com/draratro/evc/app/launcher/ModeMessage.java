/*
 * Carries a mode value for command 9. parse reads the byte at offset 5 and stores 1 for byte 0, 0
 * for byte 1 and 2 for anything else. serialize writes the encoded command followed by one mode
 * byte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeMessage extends CommandPacket {
    private int mode = 0;

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void parse(byte[] array) {
        switch (array[5]) {
            case 0:
                setMode(1);
                return;
            case 1:
                setMode(0);
                return;
            default:
                setMode(2);
                return;
        }
    }

    public ModeMessage() {
        this.command = 9;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        // Only 0 and 1 are ever written: mode 0 writes 0, and mode 1, mode 2 or any other value
        // writes 1.
        switch (this.mode) {
            case 0:
                s.write(0);
                break;
            case 1:
                s.write(1);
                break;
            default:
                s.write(1);
                break;
        }
        return s;
    }
}
