/*
 * Base for fixed-layout command packets. Each subclass sets the command number in its constructor,
 * fills its fields from a received byte array in parse, and writes them back in serialize,
 * starting with the wire code that encodeCommand derives from the command number. The helpers
 * supply the byte conversions those methods share: unsigned reading, two-digit BCD in both
 * directions, and truncating an int to one byte.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

public abstract class CommandPacket {
    /**
     * Command number for this packet. The default 127 has no case in encodeCommand, so a packet
     * whose constructor leaves it unchanged serializes with the wire code 0xff.
     */
    int command = 127;

    /**
     * Widens a byte without sign extension, so (byte) 0xb2 reads as 178 rather than -78. Parse
     * methods use it before switching on wire values above 0x7f.
     */
    public int toUnsigned(byte b) {
        return ((int) b) & 0xFF;
    }

    /**
     * Decodes one BCD byte: the high nibble gives the tens and the low nibble the units, and a
     * nibble of 10 to 15 counts as zero. For example 0x42 gives 42, 0x4F gives 40 and 0xA3 gives
     * 3.
     */
    public int decodeBcd(byte b) {
        int low  = b & 0x0f;
        int high = (b >> 4) & 0x0f;
        int low2 = 0;
        int h2   = 0;

        if ((0 < low) && (10 > low)) {
            low2 = low;
        }

        if ((0 < high) && (10 > high)) {
            h2 = high * 10;
        }

        return (low2 + h2);
    }

    /**
     * Packs a number from 0 to 99 into two decimal digits, e.g. 42 gives 0x42; the reverse of
     * decodeBcd.
     */
    protected static int toBcd(int value) {
        // Inputs outside 0 to 99 are not checked: 123 gives (12 << 4) | 3 = 0xC3, which decodeBcd
        // reads back as 3.
        return ((value / 10) << 4) | (value % 10);
    }

    public int getCommand() {
        return command;
    }

    /**
     * InputPacket, LevelPacket, SetModePacket and StatePacket read their fields from index 5
     * onward. An array that is too short for the bytes a subclass reads fails with
     * ArrayIndexOutOfBoundsException.
     */
    public abstract void parse(byte[] data);

    /**
     * InputPacket, LevelPacket, SetModePacket and StatePacket each return a new stream. It starts
     * with encodeCommand(command), followed by that packet's payload bytes.
     */
    public abstract ByteArrayOutputStream serialize();

    /**
     * Keeps the low eight bits of an int, so 200 becomes (byte) -56, which
     * ByteArrayOutputStream.write emits as 0xC8. Values above 255 wrap, so 300 goes out as 0x2C.
     */
    public byte toSignedByte(int i) {
        return (byte) (i & 0xFF);
    }

    // Maps an internal command number to its wire code
    protected byte encodeCommand(int cmd) {
        // Command numbers run from 0 to 75, and the high nibble of the code changes at group
        // boundaries: 8 gives 0x10, 22 gives 0x31 and 69 gives 0xb2. The numbers 3, 29 and 52, and
        // anything outside 0 to 75, have no case and end up as 0xff.
        byte b = (byte) 0xff;

        switch (cmd) {
        case 0:
            b = (byte) 0x00;
            break;
        case 1:
            b = (byte) 0x01;
            break;
        case 2:
            b = (byte) 0x02;
            break;
        case 4:
            b = (byte) 0x04;
            break;
        case 5:
            b = (byte) 0x05;
            break;
        case 6:
            b = (byte) 0x06;
            break;
        case 7:
            b = (byte) 0x07;
            break;
        case 8:
            b = (byte) 0x10;
            break;
        case 9:
            b = (byte) 0x11;
            break;
        case 10:
            b = (byte) 0x12;
            break;
        case 11:
            b = (byte) 0x13;
            break;
        case 12:
            b = (byte) 0x20;
            break;
        case 13:
            b = (byte) 0x21;
            break;
        case 14:
            b = (byte) 0x22;
            break;
        case 15:
            b = (byte) 0x23;
            break;
        case 16:
            b = (byte) 0x24;
            break;
        case 17:
            b = (byte) 0x25;
            break;
        case 18:
            b = (byte) 0x26;
            break;
        case 19:
            b = (byte) 0x27;
            break;
        case 20:
            b = (byte) 0x28;
            break;
        case 21:
            b = (byte) 0x30;
            break;
        case 22:
            b = (byte) 0x31;
            break;
        case 23:
            b = (byte) 0x32;
            break;
        case 24:
            b = (byte) 0x33;
            break;
        case 25:
            b = (byte) 0x35;
            break;
        case 26:
            b = (byte) 0x40;
            break;
        case 27:
            b = (byte) 0x41;
            break;
        case 28:
            b = (byte) 0x42;
            break;
        case 30:
            b = (byte) 0x44;
            break;
        case 31:
            b = (byte) 0x50;
            break;
        case 32:
            b = (byte) 0x51;
            break;
        case 33:
            b = (byte) 0x52;
            break;
        case 34:
            b = (byte) 0x53;
            break;
        case 35:
            b = (byte) 0x54;
            break;
        case 36:
            b = (byte) 0x55;
            break;
        case 37:
            b = (byte) 0x60;
            break;
        case 38:
            b = (byte) 0x61;
            break;
        case 39:
            b = (byte) 0x62;
            break;
        case 40:
            b = (byte) 0x63;
            break;
        case 41:
            b = (byte) 0x64;
            break;
        case 42:
            b = (byte) 0x65;
            break;
        case 43:
            b = (byte) 0x70;
            break;
        case 44:
            b = (byte) 0x71;
            break;
        case 45:
            b = (byte) 0x72;
            break;
        case 46:
            b = (byte) 0x73;
            break;
        case 47:
            b = (byte) 0x74;
            break;
        case 48:
            b = (byte) 0x75;
            break;
        case 49:
            b = (byte) 0x76;
            break;
        case 50:
            b = (byte) 0x77;
            break;
        case 51:
            b = (byte) 0x78;
            break;
        case 53:
            b = (byte) 0x7a;
            break;
        case 54:
            b = (byte) 0x80;
            break;
        case 55:
            b = (byte) 0x81;
            break;
        case 56:
            b = (byte) 0x82;
            break;
        case 57:
            b = (byte) 0x90;
            break;
        case 58:
            b = (byte) 0x91;
            break;
        case 59:
            b = (byte) 0x92;
            break;
        case 60:
            b = (byte) 0x93;
            break;
        case 61:
            b = (byte) 0xa0;
            break;
        case 62:
            b = (byte) 0xa1;
            break;
        case 63:
            b = (byte) 0xa2;
            break;
        case 64:
            b = (byte) 0xa3;
            break;
        case 65:
            b = (byte) 0xa4;
            break;
        case 66:
            b = (byte) 0xa5;
            break;
        case 67:
            b = (byte) 0xb0;
            break;
        case 68:
            b = (byte) 0xb1;
            break;
        case 69:
            b = (byte) 0xb2;
            break;
        case 70:
            b = (byte) 0xb3;
            break;
        case 71:
            b = (byte) 0xc0;
            break;
        case 72:
            b = (byte) 0xc1;
            break;
        case 73:
            b = (byte) 0xc2;
            break;
        case 74:
            b = (byte) 0xc3;
            break;
        case 75:
            b = (byte) 0xc4;
            break;
        default:
            b = (byte) 0xff;
            break;
        }

        return b;
    }
}
