package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MessageFactory: HU payload to packet class. */
public class MessageFactoryTest {

    private static CommandPacket padded(int command) {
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
        assertEquals((byte) 0xA3, cd.encodeCommand(cd.getCommand()));
    }

    /** Flags, status codes and BCD digits keep their wire form when a parsed packet goes out again. */
    @Test
    public void aParsedPacketSerializesBackToItsPayload() {
        assertEquals("3000010705526164696F", HuPayloads.hex(HuPayloads.packet(0x30, 0x00, 0x01, 0x07, 5, 'R', 'a', 'd', 'i', 'o')));
        assertEquals("410202464D", HuPayloads.hex(HuPayloads.packet(0x41, 0x02, 2, 'F', 'M')));
        assertEquals("500102010300123400990100", HuPayloads.hex(HuPayloads.packet(0x50, 0x01, 0x02, 0x01, 0x03, 0x00, 0x12, 0x34, 0x00, 0x99, 0x01, 0x00)));
        assertEquals("C00105100007", HuPayloads.hex(HuPayloads.packet(0xC0, 0x01, 0x05, 0x10, 0x00, 0x07)));
    }

    @Test
    public void unknownOrShortPayloadsGiveNoPacket() {
        MessageFactory factory = new MessageFactory();
        factory.setData(HuPayloads.of(0x99, 0x01, 0x02));
        assertEquals(77, factory.getMessageType());
        assertNull(factory.createMessage());
        factory.setData(new byte[] {0, 0, 0});
        assertNull(factory.createMessage());
        // A known command whose data is cut short is dropped too.
        assertNull(HuPayloads.packet(0xA5, 0x03, 0x01));
    }
}
