/*
 * Builds outgoing frames. buildFrame lays out status, command, a four-byte area and the caller's
 * data, then appends a one-byte additive checksum. It then escapes the whole body, wraps it in
 * 0x3E and 0x3C markers, and leaves the result in buffer for getBytes to copy out. buildShortFrame
 * instead returns a fixed six-byte body with checksum and markers directly, and does not touch
 * buffer.
 */
package com.draratro.evc.app.launcher.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FrameBuilder
{
    // Checksum
    private static SumChecksum checksum = new SumChecksum();

    /**
     * Holds the last frame from buildFrame; each build replaces it with the new stream that escape
     * returns.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    FrameBuilder() { }

    // Escape control bytes
    private ByteArrayOutputStream escape(byte[] payload) {
        // Each marker or escape byte in the body becomes 0x3D followed by that byte with bit 0x10
        // cleared, so 0x3E becomes 3D 2E and the markers only ever appear at the two ends.
        // FrameParser reverses this by OR-ing 0x10 back in.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        final byte[] esGt = { (byte)0x3D, (byte)0x2E }; // 3D 2E
        final byte[] esLt = { (byte)0x3D, (byte)0x2C }; // 3D 2C
        final byte[] esEq = { (byte)0x3D, (byte)0x2D }; // 3D 2D

        frame.write((byte)0x3E);
        for (byte b : payload) {
            switch (b) {
            case 0x3E:
                frame.write(esGt, 0, 2);
                break;
            case 0x3C:
                frame.write(esLt, 0, 2);
                break;
            case 0x3D:
                frame.write(esEq, 0, 2);
                break;
            default:
                frame.write(b);
                break;
            };
        }
        frame.write((byte)0x3C);
        return frame;
    }

    public ByteArrayOutputStream buildShortFrame(byte status) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();

        frame.write((byte)0x3E); // '>'
        // The body is 01, the status, then four zero bytes. For status 0x01 the sum is 2, giving
        // the frame 3E 01 01 00 00 00 00 02 3C. This body is written as is, without going through
        // escape.
        byte[] payload = { (byte)0x01, status, 0, 0, 0, 0 };
        checksum.reset();
        checksum.update(payload, 0, payload.length);
        long chk = checksum.getValue();

        frame.write(payload, 0, payload.length);
        frame.write((byte)(chk & 0xffl));                          // Checksum
        frame.write((byte)0x3C);                                   // '<'

        return frame;
    }

    public void buildFrame(byte[] dataPart, int areaId, byte commandId) {
        buffer.reset();

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        data.write((byte)0x00);                                    // Status
        data.write((byte)commandId);                               // Command
        // Area is written big-endian; areaId 0x00000102 becomes 00 00 01 02.
        data.write((byte)((areaId >> 24) & 0xff));                 // Area
        data.write((byte)((areaId >> 16) & 0xff));
        data.write((byte)((areaId >> 8) & 0xff));
        data.write((byte)(areaId & 0xff));

        try {      
            data.write(dataPart);                          // Data
        } catch (IOException e1) {             
            e1.printStackTrace();      
        } 

        // The checksum is taken over the unescaped bytes before escape runs, so a receiver must
        // unescape first and verify afterwards.
        checksum.reset();
        checksum.update(data.toByteArray(), 0, data.size());
        // Only the low byte of the sum goes into the frame.
        data.write((byte)(checksum.getValue() & 0xffl));           // Checksum

        buffer = escape(data.toByteArray());
    }
    
    /**
     * Returns a copy of the last frame built by buildFrame, or an empty array if buildFrame has
     * not run yet.
     */
    public byte[] getBytes() {
        return buffer.toByteArray();
    }
}
