/*
 * Carries two small mode codes for command 8. parse reads them from the bytes at offsets 5 and 6,
 * and the setters change them directly. serialize writes the encoded command followed by one byte
 * per mode. Both directions fold any unknown value onto the highest code, 3 for the first mode and
 * 4 for the second, so every written byte comes from a fixed small set.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class DualModeMessage extends CommandPacket {
    /**
     * These defaults are the fold-over codes, so a message that is never parsed or set serializes
     * its modes as 3 then 4.
     */
    private int firstMode = 3;
    private int secondMode = 4;

    public void setFirstMode(int mode) {
        this.firstMode = mode;
    }

    @Override
    public void parse(byte[] array) {
        // The array needs at least 7 bytes; a shorter one throws ArrayIndexOutOfBoundsException.
        // Example: bytes 2 and 9 at offsets 5 and 6 give firstMode 2 and secondMode 4.
        byte mode1 = array[5];
        byte mode2 = array[6];
        switch (mode1) {
            case 0:
                this.firstMode = 0;
                break;
            case 1:
                this.firstMode = 1;
                break;
            case 2:
                this.firstMode = 2;
                break;
            default:
                this.firstMode = 3;
                break;
        }
        switch (mode2) {
            case 0:
                this.secondMode = 0;
                return;
            case 1:
                this.secondMode = 1;
                return;
            case 2:
                this.secondMode = 2;
                return;
            case 3:
                this.secondMode = 3;
                return;
            default:
                this.secondMode = 4;
                return;
        }
    }

    public DualModeMessage() {
        this.command = 8;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        // The setters accept any int, so the value is narrowed here: after setFirstMode(7) this
        // still writes 3, and after setSecondMode(-1) the second switch writes 4.
        switch (this.firstMode) {
            case 0:
                s.write(0);
                break;
            case 1:
                s.write(1);
                break;
            case 2:
                s.write(2);
                break;
            default:
                s.write(3);
                break;
        }
        switch (this.secondMode) {
            case 0:
                s.write(0);
                break;
            case 1:
                s.write(1);
                break;
            case 2:
                s.write(2);
                break;
            case 3:
                s.write(3);
                break;
            default:
                s.write(4);
                break;
        }
        return s;
    }

    public void setSecondMode(int mode) {
        this.secondMode = mode;
    }
}
