/*
 * Checks that MessageFactory dispatches a framed payload to a packet subclass by its first byte,
 * and that bad input gives null rather than an exception.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MessageFactory: HU payload to packet class. */
public class MessageFactoryTest {

    private static CommandPacket padded(int command) {
        // The payload is 24 bytes and zero after the command, which leaves each command enough
        // data to parse; only the first byte changes between calls.
        int[] payload = new int[24];
        payload[0] = command;
        return HuPayloads.packet(payload);
    }

    @Test
    public void eachRangeGetsItsPacketClass() {
        assertTrue(padded(0x00) instanceof ItemListRecord);
        assertTrue(padded(0x06) instanceof TypedMessage);
        assertTrue(padded(0x40) instanceof DeviceInfoCommand2);
        assertTrue(padded(0x50) instanceof SettingsPacket);
        assertTrue(padded(0x92) instanceof ModeMessage2);
        assertTrue(padded(0xA5) instanceof ListRecord);
        assertTrue(padded(0xB3) instanceof LevelPacket);
        assertTrue(padded(0xC4) instanceof ChannelListCommand);
        // The packet's command number encodes back to the code it came from.
        CommandPacket cd = padded(0xA3);
        // The cast makes both sides signed bytes, so 0xA3 compares equal to what encodeCommand
        // returns.
        assertEquals((byte) 0xA3, cd.encodeCommand(cd.getCommand()));
    }

    @Test
    public void unknownOrShortPayloadsGiveNoPacket() {
        MessageFactory factory = new MessageFactory();
        factory.setData(HuPayloads.of(0x99, 0x01, 0x02));
        // 0x99 lies in no range; the factory still reports type 77 for it, and createMessage then
        // gives null.
        assertEquals(77, factory.getMessageType());
        assertNull(factory.createMessage());
        // Three bytes cannot even hold the 4-byte length prefix.
        factory.setData(new byte[] {0, 0, 0});
        assertNull(factory.createMessage());
        // A known command whose data is cut short is dropped too.
        assertNull(HuPayloads.packet(0xA5, 0x03, 0x01));
    }
}
