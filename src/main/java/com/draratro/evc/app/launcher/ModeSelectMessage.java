/*
 * Builds the two-byte body of command 39 from a selected mode and, for mode 4, a sub-mode. parse
 * reads only the mode, from offset 5, keeping 1 to 3 and mapping 0 and every other byte to 127;
 * subMode keeps the value set by the constructor. serialize writes the encoded command, then a
 * mode byte and a second byte, using 255 as both filler and fallback.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public class ModeSelectMessage extends CommandPacket {
    final int defaultMarker = 255;
    /**
     * 127 marks an unset mode and falls through to the default branch of serialize.
     */
    private int mode;
    private int subMode;

    @Override
    public void parse(byte[] array) {
        switch (array[5]) {
            // Byte 0 is not kept as mode 0. It is folded into 127 like an unknown byte, so it
            // serializes as 255, 255.
            case (byte) 0:
                this.mode = 127;
                return;
            case (byte) 1:
                this.mode = 1;
                return;
            case (byte) 2:
                this.mode = 2;
                return;
            case (byte) 3:
                this.mode = 3;
                return;
            default:
                this.mode = 127;
                return;
        }
    }

    public ModeSelectMessage() {
        this.command = 39;
        // A freshly built message therefore serializes its body as 255, 255.
        this.mode = 127;
        this.subMode = 255;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(encodeCommand(this.command));
        // Modes 0 to 3 write the mode followed by 255. Mode 4 writes 16 followed by the sub-mode.
        // Anything else, including 127, writes 255 twice. Example: a parsed byte 2 produces the
        // body 2, 255.
        switch (this.mode) {
            case 0:
                s.write(0);
                s.write(255);
                break;
            case 1:
                s.write(1);
                s.write(255);
                break;
            case 2:
                s.write(2);
                s.write(255);
                break;
            case 3:
                s.write(3);
                s.write(255);
                break;
            case 4:
                s.write(16);
                // Sub-modes 0 to 20 are written unchanged. Any other value, including the
                // constructor's 255, writes 255.
                switch (this.subMode) {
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
                    case 4:
                        s.write(4);
                        break;
                    case 5:
                        s.write(5);
                        break;
                    case 6:
                        s.write(6);
                        break;
                    case 7:
                        s.write(7);
                        break;
                    case 8:
                        s.write(8);
                        break;
                    case 9:
                        s.write(9);
                        break;
                    case 10:
                        s.write(10);
                        break;
                    case 11:
                        s.write(11);
                        break;
                    case 12:
                        s.write(12);
                        break;
                    case 13:
                        s.write(13);
                        break;
                    case 14:
                        s.write(14);
                        break;
                    case 15:
                        s.write(15);
                        break;
                    case 16:
                        s.write(16);
                        break;
                    case 17:
                        s.write(17);
                        break;
                    case 18:
                        s.write(18);
                        break;
                    case 19:
                        s.write(19);
                        break;
                    case 20:
                        s.write(20);
                        break;
                    default:
                        s.write(255);
                        break;
                }
                break;
            default:
                s.write(255);
                s.write(255);
                break;
        }
        return s;
    }
}
