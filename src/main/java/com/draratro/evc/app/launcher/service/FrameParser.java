/*
 * Turns one received frame back into a Frame. It skips the start marker, stops at the end marker,
 * undoes the 0x3D escapes, then checks that the last byte equals the low byte of the sum of all
 * bytes before it. On a match it returns a Frame over the unescaped bytes with the checksum byte
 * still included. On a mismatch it returns null, so callers must test for null.
 */
package com.draratro.evc.app.launcher.service;

import java.io.ByteArrayOutputStream;

public class FrameParser
{
    // Checksum
    private static SumChecksum checksum = new SumChecksum();

    private byte lastByte(ByteArrayOutputStream stream) {
        int size = stream.size();
        byte[] buffer = stream.toByteArray();
        return buffer[size - 1];
    }

    /**
     * Copies all but the last byte; with an empty stream size - 1 is -1 and the write throws.
     */
    private ByteArrayOutputStream stripLastByte(ByteArrayOutputStream stream) {
        int size = stream.size();
        byte[] buffer = stream.toByteArray();
        ByteArrayOutputStream newStream = new ByteArrayOutputStream();

        newStream.write(buffer, 0, size - 1);
        return newStream;
    }

    public Frame parse(ByteArrayOutputStream stream) {
        ByteArrayOutputStream unescaped = new ByteArrayOutputStream();
        byte[] buffer = stream.toByteArray();
        final int size = stream.size();

        // Unescape
        for (int i = 0; i < size; i++) {
            switch (buffer[i]) {
            case 0x3E:
                break;
            case 0x3C:
                // Setting i to size ends the loop, so any bytes after the end marker are ignored.
                i = size;
                break;
            case 0x3D:
                // Restores the escaped byte by setting bit 0x10: 2E gives 3E, 2C gives 3C, 2D
                // gives 3D. A 0x3D as the final input byte reads past the array and throws.
                unescaped.write((byte)(buffer[++i] | 0x10));
                break;
            default:
                unescaped.write(buffer[i]);
                break;
            };
        }

        // Parse frame & checksum
        byte checkByte = lastByte(unescaped);
        // The checksum byte was split off just above. An empty unescaped buffer, for example input
        // of only 3E 3C, throws in lastByte.
        ByteArrayOutputStream pdu = stripLastByte(unescaped);
        checksum.reset();
        checksum.update(pdu.toByteArray(), 0, pdu.size());
        // Compares only the low 8 bits, matching how FrameBuilder appends its checksum.
        if (checkByte == (byte)(checksum.getValue() & 0xff))
        {
            Frame frame = new Frame();
            frame.setData(unescaped);
            return frame;
        }
        else
        {
            // Checksum error
            return null;
        }
    };
}
