/*
 * Translates an operating mode between internal numbers 0 to 20 and the single wire byte that
 * follows the command code 0x31 (command 22). parse and serialize use mirror-image tables, so a
 * listed byte survives a parse and serialize round trip unchanged. The number 15 stands for an
 * unknown mode.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class SetModePacket extends CommandPacket {
    /**
     * 15 marks an unknown mode. It has no wire byte of its own and serializes as 0xff.
     */
    private int mode = 15;

    public SetModePacket() {
        command = 22;
    }

    public int getMode() {
        return mode;
    }

    /**
     * No range check is made: any int is stored, and serialize writes 0xff for values outside its
     * table.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void parse(byte[] data) {
        // The internal numbers do not follow byte order. 0x0B to 0x0E become 16 to 19, while 0x10
        // to 0x13 become 11 to 14, so 0x0C parses to 17. Any unlisted byte gives 15, including
        // every byte from 0x80 up.
        switch (data[5]) {
        case 0x00:
            setMode(0);
            break;
        case 0x01:
            setMode(1);
            break;
        case 0x02:
            setMode(2);
            break;
        case 0x03:
            setMode(3);
            break;
        case 0x04:
            setMode(4);
            break;
        case 0x05:
            setMode(5);
            break;
        case 0x06:
            setMode(6);
            break;
        case 0x07:
            setMode(7);
            break;
        case 0x08:
            setMode(8);
            break;
        case 0x09:
            setMode(9);
            break;
        case 0x0A:
            setMode(10);
            break;
        case 0x0B:
            setMode(16);
            break;
        case 0x0C:
            setMode(17);
            break;
        case 0x0D:
            setMode(18);
            break;
        case 0x0E:
            setMode(19);
            break;
        case 0x10:
            setMode(11);
            break;
        case 0x11:
            setMode(12);
            break;
        case 0x12:
            setMode(13);
            break;
        case 0x13:
            setMode(14);
            break;
        case 0x20:
            setMode(20);
            break;
        default:
            setMode(15);
            break;
        }
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(encodeCommand(command));

        // Reverses the parse table: mode 12 gives 0x31 0x11 and mode 18 gives 0x31 0x0D. Mode 15
        // and any other unlisted value produce 0xff.
        switch (mode) {
        case 0:
            out.write(0x00);
            break;
        case 1:
            out.write(0x01);
            break;
        case 2:
            out.write(0x02);
            break;
        case 3:
            out.write(0x03);
            break;
        case 4:
            out.write(0x04);
            break;
        case 5:
            out.write(0x05);
            break;
        case 6:
            out.write(0x06);
            break;
        case 7:
            out.write(0x07);
            break;
        case 8:
            out.write(0x08);
            break;
        case 9:
            out.write(0x09);
            break;
        case 10:
            out.write(0x0A);
            break;
        case 11:
            out.write(0x10);
            break;
        case 12:
            out.write(0x11);
            break;
        case 13:
            out.write(0x12);
            break;
        case 14:
            out.write(0x13);
            break;
        case 16:
            out.write(0x0B);
            break;
        case 17:
            out.write(0x0C);
            break;
        case 18:
            out.write(0x0D);
            break;
        case 19:
            out.write(0x0E);
            break;
        case 20:
            out.write(0x20);
            break;
        default:
            out.write(0xff);
            break;
        }

        return out;
    }
}
