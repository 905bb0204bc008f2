/*
 * Checks FrameBuilder and FrameParser against fixed byte arrays. A frame opens with 0x3E and
 * closes with 0x3C. Between them come two header bytes, a four-byte length, the payload and a
 * one-byte checksum. Any 0x3E, 0x3C or 0x3D inside a frame is written as 0x3D followed by that
 * byte minus 0x10.
 */
package com.draratro.evc.app.launcher.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The frame rules the link rests on: escaping, checksum, the ack frame and the command byte. */
public class FrameCodecTest {
    /**
     * Wraps the bytes in a stream because FrameParser reads from a ByteArrayOutputStream. It gives
     * null for a frame it rejects, as the checksum test shows.
     */
    private static Frame parse(byte[] bytes) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(bytes, 0, bytes.length);
        return new FrameParser().parse(os);
    }

    @Test
    public void controlBytesAreEscapedAndTheChecksumIsTheLowByteOfTheSum() {
        FrameBuilder builder = new FrameBuilder();
        builder.buildFrame(new byte[] { 0x3E, 0x3C, 0x3D, (byte) 0xFF }, 4, (byte) 1);
        byte[] sent = builder.getBytes();
        // 00 01 00 00 00 04 3E 3C 3D FF, sum 0x1BB -> checksum BB
        assertArrayEquals(new byte[] { 0x3E, 0, 1, 0, 0, 0, 4, 0x3D, 0x2E, 0x3D, 0x2C, 0x3D, 0x2D, (byte) 0xFF,
                (byte) 0xBB, 0x3C }, sent);

        Frame frame = parse(sent);
        assertTrue(frame.isOff());
        assertEquals(1, frame.getAreaId());
        // The parsed payload starts at the length, keeps the checksum byte, and has its escapes
        // undone.
        assertArrayEquals(new byte[] { 0, 0, 0, 4, 0x3E, 0x3C, 0x3D, (byte) 0xFF, (byte) 0xBB },
                frame.getPayload().toByteArray());
    }

    @Test
    public void aFrameWithAWrongChecksumIsRejected() {
        // 01 + 40 sums to 0x41, but the frame carries 0x42, so the parser gives null.
        assertNull(parse(new byte[] { 0x3E, 0, 0, 0, 0, 0, 1, 0x40, 0x42, 0x3C }));
    }

    @Test
    public void theAckFrameCarriesTheOtherSequenceNumber() {
        Frame ack = parse(new FrameBuilder().buildShortFrame((byte) 1).toByteArray());
        assertTrue(ack.isOn());
        assertEquals(1, ack.getAreaId());
    }

    @Test
    public void theCommandIsTheFirstPayloadByte() {
        // Each of these frames is valid, with checksum 1 plus the command byte (0x01, 0xB4, 0x9A),
        // so only the command mapping differs between them.
        assertEquals(Frame.CommandType.P_COMMAND_CONNECT_REQ, parse(new byte[] { 0x3E, 0, 0, 0, 0, 0, 1, 0, 1, 0x3C }).getCommand());
        assertEquals(Frame.CommandType.P_COMMAND_BTP_MESSAGE,
                parse(new byte[] { 0x3E, 0, 0, 0, 0, 0, 1, (byte) 0xB3, (byte) 0xB4, 0x3C }).getCommand());
        assertEquals(Frame.CommandType.P_COMMAND_UNKNOWN,
                parse(new byte[] { 0x3E, 0, 0, 0, 0, 0, 1, (byte) 0x99, (byte) 0x9A, 0x3C }).getCommand());
    }
}
