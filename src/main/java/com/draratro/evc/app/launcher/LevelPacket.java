/*
 * Reads a status byte and a level byte from a frame and writes them back after the command code
 * 0xb3 (command 70).
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class LevelPacket extends CommandPacket {
    private int status = 0xff;
    private int level  = 0;

    public LevelPacket() {
        command = 70;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void parse(byte[] data) {
        // Both branches leave status equal to the unsigned value of byte 5, so 0x80 is stored as
        // 128.
        switch (data[5]) {
        case 0x00:
            status = 0x00;
            break;
        default:
            status = toUnsigned(data[5]);
            break;
        }

        level = toUnsigned(data[6]);
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(encodeCommand(command));

        // Status collapses to 0x00 or 0xff on output, so a stored 0x05 goes out as 0xff. A new
        // packet that was never parsed writes 0xb3 0xff 0x00.
        switch (status) {
        case 0x00:
            out.write(0x00);
            break;
        default:
            out.write(0xff);
            break;
        }

        out.write(toSignedByte(level));

        return out;
    }

    public int getLevel() {
        return level;
    }
}
