/*
 * Holds a state of 0 or 1, read from byte 5 of a frame and written after the command code 0x33
 * (command 24). The value 0x7f stands for anything else.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class StatePacket extends CommandPacket {
    private int state = 0x7f;

    public StatePacket() {
        command = 24;
    }

    public int getState() {
        return state;
    }

    @Override
    public void parse(byte[] data) {
        // Any byte other than 0x00 or 0x01 becomes 0x7f. The received value is lost, so a round
        // trip sends 0x7f.
        switch (toUnsigned(data[5])) {
        case 0x00:
            state = 0x00;
            break;
        case 0x01:
            state = 0x01;
            break;
        default:
            state = 0x7f;
            break;
        }
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(encodeCommand(command));

        switch (state) {
        case 0x00:
            out.write(0x00);
            break;
        case 0x01:
            out.write(0x01);
            break;
        default:
            out.write(0x7f);
            break;
        }

        return out;
    }
}
