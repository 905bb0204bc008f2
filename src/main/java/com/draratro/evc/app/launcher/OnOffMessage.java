/*
 * Holds an on/off state for command 10. parse treats byte 0 at offset 5 as off and any other byte
 * as on. serialize writes the encoded command followed by 0 for off or 255 for on.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class OnOffMessage extends CommandPacket {
    int enabledState = 1;

    public int getEnabledState() {
        return this.enabledState;
    }

    @Override
    public void parse(byte[] array) {
        switch (array[5]) {
            case (byte) 0:
                this.enabledState = 0;
                return;
            default:
                this.enabledState = 1;
                return;
        }
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        switch (this.enabledState) {
            case 0:
                s.write(0);
                break;
            default:
                // ByteArrayOutputStream keeps only the low 8 bits of its argument, so -1 goes out
                // as 0xFF.
                s.write(-1);
                break;
        }
        return s;
    }

    public OnOffMessage() {
        this.command = 10;
    }
}
