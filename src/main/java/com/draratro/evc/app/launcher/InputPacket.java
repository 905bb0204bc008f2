/*
 * Carries one input selection as a number from 0 to 10. It converts that number to and from the
 * single wire byte that follows the command code 0xb2 (command 69).
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class InputPacket extends CommandPacket {
    /**
     * Selection index from 0 to 10. parse leaves it unchanged when the wire byte matches no case.
     */
    private int input = 0;

    public InputPacket() {
        command = 69;
    }

    public void setInput(int input) {
        this.input = input;
    }

    @Override
    public void parse(byte[] data) {
        // Byte 5 selects the input. 0x00 to 0x02 map straight across, 0x11 to 0x16 map to 3 to 8,
        // and 0x20 and 0x21 map to 9 and 10. There is no default branch, so a byte such as 0x17
        // keeps the previous value.
        switch (toUnsigned(data[5])) {
        case 0x00:
            input = 0;
            break;
        case 0x01:
            input = 1;
            break;
        case 0x02:
            input = 2;
            break;
        case 0x11:
            input = 3;
            break;
        case 0x12:
            input = 4;
            break;
        case 0x13:
            input = 5;
            break;
        case 0x14:
            input = 6;
            break;
        case 0x15:
            input = 7;
            break;
        case 0x16:
            input = 8;
            break;
        case 0x20:
            input = 9;
            break;
        case 0x21:
            input = 10;
            break;
        }
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(encodeCommand(command));

        // Output is two bytes, for example input 4 gives 0xb2 0x12. Input 0 is written as 0xff
        // like any out-of-range value, so parsing 0x00 and serializing again yields 0xff.
        switch (input) {
        case 0:
            out.write(0xff);
            break;
        case 1:
            out.write(0x01);
            break;
        case 2:
            out.write(0x02);
            break;
        case 3:
            out.write(0x11);
            break;
        case 4:
            out.write(0x12);
            break;
        case 5:
            out.write(0x13);
            break;
        case 6:
            out.write(0x14);
            break;
        case 7:
            out.write(0x15);
            break;
        case 8:
            out.write(0x16);
            break;
        case 9:
            out.write(0x20);
            break;
        case 10:
            out.write(0x21);
            break;
        default:
            out.write(0xff);
            break;
        }

        return out;
    }
}
