/*
 * Frames HU payloads and converts them to packets and back to hex, the path every controller test
 * shares: of() frames the payload, packet() parses it with a fresh MessageFactory, and hex()
 * serializes the packet.
 */
package com.draratro.evc.app.launcher;

import java.io.ByteArrayOutputStream;

/** Payloads as the HU sends them (4-byte length, then command and data) and packet bytes as hex. */
final class HuPayloads {
    private HuPayloads() {
    }

    static byte[] of(int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = payload.length;
        // The length is written big-endian from payload.length, so three ints give 00 00 00 03.
        // write keeps only the low 8 bits of each value.
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        for (int b : payload) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** Runs the payload through MessageFactory, as TandemService does. */
    static CommandPacket packet(int... payload) {
        MessageFactory factory = new MessageFactory();
        factory.setData(of(payload));
        return factory.createMessage();
    }

    /** The bytes the service would hand to the HU (MessageSerializer). */
    static String hex(CommandPacket packet) {
        StringBuilder sb = new StringBuilder();
        for (byte b : new MessageSerializer().getStream(packet).toByteArray()) {
            // Masking with 0xFF prints a byte such as 0xB2 as "B2" rather than as a sign-extended
            // value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
